package com.norberex.Common.helper;

import android.os.Handler;

public class UIUpdater {
    // Handler used to post the job on the creating thread's queue
    private Handler mHandler = new Handler();
    private Runnable mStatusChecker;

    // Delay when the job is posted
    private int UPDATE_INTERVAL = 2000;

    public UIUpdater(final Runnable uiUpdater) {
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                uiUpdater.run();
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };
    }

    public UIUpdater(final Runnable uiUpdater, int interval) {
        this(uiUpdater);

        UPDATE_INTERVAL = interval;
    }

    /**
     * Starts the update
     */
    public void startUpdates() {
        mStatusChecker.run();
    }

    /**
     * Stops the update
     */
    public void stopUpdates() {
        mHandler.removeCallbacks(mStatusChecker);
    }
}
