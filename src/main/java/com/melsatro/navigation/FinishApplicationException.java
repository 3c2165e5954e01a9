/*
 * Checked Throwable outside Exception that NavigationManager.goBack can throw; BuyFlow.goBack
 * catches it.
 */
package com.melsatro.navigation;

public class FinishApplicationException extends Throwable {
}
