package com.melsatro.view.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.melsatro.MainActivity;
import com.melsatro.R;

/**
 * Actividad para la representación del Splash dentro de la App.
 */
public class SplashActivity extends AppCompatActivity {

    private SplashViewModel viewModel;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        viewModel = new SplashViewModel(this);
        setupObservers();

        viewModel.getAppStatus();

    }

    private void setupObservers() {
        viewModel.getAppStatusLoadedLiveData().observe(this, (loaded) -> {
            // Navigation happens only when the status is loaded and getCallComplete() is exactly
            // 1. Other values are ignored.
            if (loaded && viewModel.getCallComplete() == 1)
                startMainActivity();
        });
    }

    private void startMainActivity() {
        // Posted on the main looper so the splash stays visible for 2000 ms after the status
        // loads; a splash closed or turned meanwhile drops it in onDestroy. finish() removes it
        // from the back stack.
        handler.postDelayed(() -> {
            Intent intent = new Intent(this, MainActivity.class);

            startActivity(intent);

            finish();
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
