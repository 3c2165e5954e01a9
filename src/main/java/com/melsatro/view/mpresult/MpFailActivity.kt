/*
 * Screen that RouterActivity opens when a payment ends cancelled, erroneous, failed or pending.
 * Its continue button opens MainActivity with the boolean extra "search" set to true.
 */
package com.melsatro.view.mpresult

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melsatro.MainActivity
import com.melsatro.R
import com.melsatro.databinding.ActivityMpFailBinding

class MpFailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMpFailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMpFailBinding.inflate(layoutInflater)

        setupView()

        setContentView(binding.root)
    }

    private fun setupView() {
        // Toolbar
        setSupportActionBar(findViewById(R.id.toolbar))

        // Button continue
        binding.buttonContinue.setOnClickListener {
            // Assigns the activity's own intent property to the new Intent. The extra added next
            // travels with the Intent that is started.
            intent = Intent(this@MpFailActivity, MainActivity::class.java)
            intent.putExtra("search", true)
            startActivity(intent)
        }

    }


}
