/*
 * Holds a banner's content text, HTML message and background color without its leading hash.
 */
package com.melsatro.http.responses

class BannerModel(
    val contenido: String,
    val mensaje: String,
    val backGroundColor: String
)
