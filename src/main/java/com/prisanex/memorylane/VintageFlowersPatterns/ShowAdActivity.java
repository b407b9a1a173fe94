/*
 * A splash screen that shows its layout, then after a ten-second Handler delay opens MainActivity
 * and finishes. onDestroy removes the pending message, and isStart keeps a second delivery from
 * launching MainActivity twice.
 */
package com.prisanex.memorylane.VintageFlowersPatterns;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ShowAdActivity extends Activity {
    private final int AUTO_START_APPLICATION = 100;
    /**
     * The delay is in milliseconds: 10000 ms is ten seconds.
     */
    private final long TIMER_DELAY = 10000;
    private boolean isStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slashscreen);
        mHandler.sendEmptyMessageDelayed(AUTO_START_APPLICATION, TIMER_DELAY);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends must not open MainActivity later.
        mHandler.removeMessages(AUTO_START_APPLICATION);
        super.onDestroy();
    }

    /**
     * The Handler is created on the main thread and bound to its looper, so handleMessage runs on
     * the UI thread and can start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_START_APPLICATION:
                    // The flag allows only one launch per instance, even if the message is
                    // delivered more than once.
                    if (!isStart) {
                        isStart = true;
                        Intent intent = new Intent(ShowAdActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true whenever the system reports an active network, and false only when
     * getActiveNetworkInfo gives null.
     */
    private Boolean isNetworkConnected() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return true;
    }

}
