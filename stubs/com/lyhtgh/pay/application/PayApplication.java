/*
 * Stand-in for the billing SDK's application part, which MeApplication builds in its constructor
 * and hands the application context in onCreate. No billing SDK runs here: nothing to set up.
 */
package com.lyhtgh.pay.application;

import android.content.Context;

public class PayApplication {

    public void a(Context context) {
    }
}
