/*
 * Shows a progress bar that fills from 0 to 100 over two seconds, starting half a second after the
 * screen is created, then opens HomePage and closes itself. The whole wait is about 2.5 seconds.
 * Because the splash finishes, pressing back from HomePage does not return to it.
 */
package com.bramevia.vloggersounds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    ProgressBar progressbar;
    ObjectAnimator progressAnimator;
    ImageView devName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        devName = findViewById(R.id.dev_name);
        progressbar = findViewById(R.id.progress_bar);

        progressAnimator = ObjectAnimator.ofInt(progressbar, "progress", 0, 100);

        progressAnimator.setDuration(2000);

        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                devName.setVisibility(View.VISIBLE);
                Intent in = new Intent(Splash.this,HomePage.class);
                startActivity(in);
                Splash.this.finish();
            }
        });

        // The Handler is tied to the main thread's looper, so the animation starts on the UI
        // thread after the 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressAnimator.start();
            }
        },500);
    }
}
