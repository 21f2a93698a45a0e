/*
 * Wraps one non-cancelable ProgressDialog per activity, created on the first show and reused with
 * a new message on later calls.
 */
package com.pelneno.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载中提示框
 */
public class ProgressDialogUtil {

    private final Activity activity;
    private ProgressDialog dialog;

    public ProgressDialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void show(String msg) {
        // A finishing activity can no longer show a dialog, so show does nothing then.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            // Back cannot close the dialog; only dismiss does.
            dialog.setCancelable(false);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
