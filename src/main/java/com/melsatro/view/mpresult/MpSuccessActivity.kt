/*
 * Screen that RouterActivity opens once the sale is confirmed. It draws edge to edge and clears
 * the toolbar title. Its continue button raises the shared TemporalValues.goToTrip flag and then
 * opens MainActivity.
 */
package com.melsatro.view.mpresult

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.melsatro.MainActivity
import com.melsatro.R
import com.melsatro.databinding.ActivityMpSuccessBinding
import com.melsatro.entities.TemporalValues

class MpSuccessActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMpSuccessBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before inflating, so the window lays out behind the system bars.
        enableEdgeToEdge()

        binding = ActivityMpSuccessBinding.inflate(layoutInflater)

        setupView()

        setContentView(binding.root)
    }

    private fun setupView() {
        // Toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        // An empty title leaves the toolbar with no text.
        this.supportActionBar?.setTitle("")

        // Button continue
        binding.buttonContinue.setOnClickListener {
            intent = Intent(this@MpSuccessActivity, MainActivity::class.java)
            // Set before startActivity, so the shared flag is already true when MainActivity
            // starts.
            TemporalValues.goToTrip = true
            intent.putExtra("trip", true)
            startActivity(Intent(this@MpSuccessActivity, MainActivity::class.java))
        }

    }



}
