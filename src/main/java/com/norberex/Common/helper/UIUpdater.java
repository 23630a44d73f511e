package com.norberex.Common.helper;

import android.os.Handler;

public class UIUpdater {
    // Handler used to post the job on the creating thread's queue
    private Handler mHandler = new Handler();
    private Runnable mUpdateJob;

    // Delay when the job is posted
    private int mInterval = 2000;

    public UIUpdater(final Runnable uiUpdater) {
        mUpdateJob = new Runnable() {
            @Override
            public void run() {
                uiUpdater.run();
                mHandler.postDelayed(this, mInterval);
            }
        };
    }

    public UIUpdater(final Runnable uiUpdater, int interval) {
        this(uiUpdater);

        mInterval = interval;
    }

    /**
     * Starts the update
     */
    public void startUpdates() {
        mUpdateJob.run();
    }

    /**
     * Stops the update
     */
    public void stopUpdates() {
        mHandler.removeCallbacks(mUpdateJob);
    }
}
