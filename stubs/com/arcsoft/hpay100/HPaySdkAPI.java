/*
 * Stand-in for the HPay billing SDK: its start-up call from the main screen. No billing SDK runs
 * here, so there is nothing to start and nothing is ever paid through it.
 */
package com.arcsoft.hpay100;

import android.app.Activity;

public class HPaySdkAPI {

    public static void initHPaySdkMainActivity(Activity activity) {
    }
}
