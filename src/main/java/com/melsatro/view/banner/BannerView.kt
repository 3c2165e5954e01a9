/*
 * Shows a banner: setup renders its HTML message with tappable links, tints the body, and makes
 * the close button hide the view and disable the matching stored message.
 */
package com.melsatro.view.banner

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import com.melsatro.databinding.LayoutBannerViewBinding
import com.melsatro.entities.TemporalValues
import com.melsatro.http.responses.BannerModel

class BannerView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {
    /**
     * Inflated with attach set to true, so the layout's views become children of this view at
     * construction.
     */
    private val binding =
        LayoutBannerViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setup(banner: BannerModel) {
        setupBanner(banner)
    }

    private fun setupBanner(model: BannerModel) {
        binding.bannerTitleTextView.text = HtmlCompat.fromHtml(model.mensaje, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
        binding.bannerTitleTextView.movementMethod = LinkMovementMethod.getInstance()
        if(model.backGroundColor.isNotEmpty() && !model.backGroundColor.isBlank()){
            try{
                // A # is prepended, so the color comes as bare hex like FF8800; a bad value is
                // only logged.
                binding.bannerBody.setBackgroundColor(Color.parseColor("#${model.backGroundColor}"))
            }
            catch (e:Exception){
                Log.d("ERROR","BAD COLOR")
            }
        }
        binding.btnCloseBanner.setOnClickListener {
           this.visibility = GONE

            // Only the first message whose content equals this banner's contenido is disabled; no
            // match leaves the list untouched.
            TemporalValues.messages.find{it.content == model.contenido}?.also {
                it.enabled = false
            }
        }
    }
}
