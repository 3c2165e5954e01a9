/*
 * Handles the return from a payment by reading the mp_status extra from the launching intent's
 * URI. Failure or pending results go straight to the failure screen. A success result asks
 * RouterViewModel to check the sale status. A looping animation moves a loading strip meanwhile.
 * The status LiveData then decides: "Vendido" confirms the travel and opens the success screen,
 * "Cancelado" or "Erroneo" open the failure screen, and any other value asks again.
 */
package com.melsatro.view.router

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import com.melsatro.databinding.ActivityRouterBinding
import com.melsatro.view.mpresult.MpFailActivity
import com.melsatro.view.mpresult.MpSuccessActivity

class RouterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRouterBinding
    private lateinit var viewModel: RouterViewModel
    private lateinit var deepLink: String
    private lateinit var animator: ValueAnimator

    /**
     * Values of the mp_status extra. SUCCESS leads to a status check, while FAIL and PENDING lead
     * to the failure screen.
     */
    private val SUCCESS = "mp-cp-success-intent.aspx"
    private val FAIL = "mp-cp-failure-intent.aspx"
    private val PENDING = "mp-cp-pending-intent.aspx"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup
        binding = ActivityRouterBinding.inflate(layoutInflater)
        viewModel = RouterViewModel(this)
        // Serialised with URI_INTENT_SCHEME, string extras appear as ";S.key=value" segments,
        // which evaluateLink splits on.
        deepLink = this.intent.toUri(Intent.URI_INTENT_SCHEME).toString()

        setupView()
        setupObserver()
        evaluateLink()

        setContentView(binding.root)
    }

    private fun setupView() {
        // Runs until the screen is destroyed.
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            duration = 2500

            addUpdateListener { animation ->
                val currentValue = animation.animatedValue as Float
                val offset = currentValue * binding.paymentCreditCardLoadingBg.width
                binding.paymentCreditCardLoadingBg.translationX = offset
                binding.paymentCreditCardLoadingBg2.translationX = offset - binding.paymentCreditCardLoadingBg.width.toFloat() + 10
            }
        }

        animator.start()
    }

    private fun setupObserver() {
        // A true emission starts a status check, and false is ignored.
        viewModel.checkSaleStatusLiveData.observe(this) { isOrderStateEvaluating ->
            if (isOrderStateEvaluating) {
                viewModel.checkSaleStatus()
            }
        }

        // Any state outside the three handled groups, a null value or null estado included,
        // triggers another check, so checking repeats until a final state arrives.
        viewModel.estadoMercadoPagoLiveData.observe(this) { estadoPago ->

            when(estadoPago?.estado) {
                "Vendido" -> {

                    // Change status confirmation
                    // Move to success
                    viewModel.confirmTravel()
                    // finish removes this screen, so going back from the result screen does not
                    // return here.
                    startActivity(Intent(this@RouterActivity, MpSuccessActivity::class.java))
                    finish()

                }

                "Cancelado", "Erroneo" -> {
                    // Move to error

                    startActivity(Intent(this@RouterActivity, MpFailActivity::class.java))
                    finish()
                }

                "En Proceso" -> {

                    // Evaluating
                    checkSaleStatus()

                }

                else -> {
                    // Evaluating
                    checkSaleStatus()
                }
            }
        }
    }

    private fun evaluateLink() {
        if (deepLink.isNotEmpty()) {
            // Payment result comes as the "mp_status" string extra of the intent URI
            val parts = deepLink.split(";")
            // find takes the first segment with the prefix, and substringAfter cuts at the first
            // "=", so the rest of the value stays intact.
            val mpStatus = parts
                .find { it.startsWith("S.mp_status=") }
                ?.substringAfter("=")


            // A null mpStatus from a missing extra, or any unlisted value, matches no branch. The
            // screen then stays on its animation with no check started.
            when (mpStatus) {
                SUCCESS -> {
                    checkSaleStatus()
                }

                FAIL, PENDING -> {
                    startActivity(Intent(this@RouterActivity, MpFailActivity::class.java))
                    finish()
                }
            }
        }
    }

    /**
     * Shared entry point for the success link and the observer's retry branches.
     */
    private fun checkSaleStatus() {
        viewModel.checkSaleStatus()
    }

    override fun onDestroy() {
        // Needed because repeatCount is INFINITE. Without it the update listener would keep moving
        // the bound views after the screen is gone.
        animator.cancel()
        super.onDestroy()
    }

}
