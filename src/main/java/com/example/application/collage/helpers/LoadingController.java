package com.example.application.collage.helpers;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.example.application.collage.LoadingActivity;
import com.example.application.collage.Manager.AdsManager;

/**
 * The splash timer: the bar fills over the loading time while the activity is resumed. When the
 * time is up the start ad is shown if it loaded, otherwise the main screen opens.
 */
public class LoadingController {
    private static final int STEP_MS = 50;

    public boolean startAdLoaded;
    private final LoadingActivity activity;
    private final ProgressBar progressBar;
    private final int loadingTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int elapsed;
    private boolean running, finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += STEP_MS;
            progressBar.setProgress(elapsed);
            if (elapsed >= loadingTime) {
                running = false;
                finished = true;
                timeUp();
            } else {
                handler.postDelayed(this, STEP_MS);
            }
        }
    };

    public LoadingController(LoadingActivity activity, ProgressBar progressBar, int loadingTime) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.loadingTime = loadingTime;
        progressBar.setMax(loadingTime);
    }

    public void onPauseTimer() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void onResumeTimer() {
        if (running || finished) return;
        running = true;
        handler.postDelayed(tick, STEP_MS);
    }

    private void timeUp() {
        // The start ad's close reaches LoadingActivity.onInterstitialClose, which opens the main screen.
        if (startAdLoaded && AdsManager.getInstance() != null && AdsManager.getInstance().showStartAd()) return;
        activity.startMain();
    }
}
