/*
 * Keeps one app-wide progress dialog in a static field. showProgressBar builds and shows a
 * translucent, non-cancelable dialog with a message, falling back to the please_wait string, and
 * does nothing while a dialog is already showing; dismissProgressDialog closes it and clears the
 * field.
 */
package common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.R;

import rmn.androidscreenlibrary.ASSL;

public class ProgressBarDialog {
    public static Dialog dialog;

    /**
     * A second call while a dialog is showing is ignored and keeps the first message; any
     * exception while building is logged and no dialog appears.
     */
    public static void showProgressBar(Activity mActivity, String dialogmessage) {
        if ((dialog != null) && dialog.isShowing())
            return;
        try {
            if ("".equalsIgnoreCase(dialogmessage))
                dialogmessage = mActivity.getResources().getString(bralelin.inightwaterharmonizer.R.string.please_wait);
            dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialog_AppCompat;
            dialog.setContentView(bralelin.inightwaterharmonizer.R.layout.progressbar_dialog);

            FrameLayout pd = dialog.findViewById(bralelin.inightwaterharmonizer.R.id.rv);
            new ASSL(mActivity, pd, 1134, 720, true);


            // A dim amount of 0.6 together with FLAG_DIM_BEHIND darkens the screen behind the
            // spinner.
            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            updateValues(mActivity);

            // Back presses and outside touches cannot close it, so only dismissProgressDialog
            // does.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView tv_msg = dialog.findViewById(bralelin.inightwaterharmonizer.R.id.textview);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(dialogmessage);
            try {
                if (dialog != null) {
                    if (!dialog.isShowing())
                        dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog exists, and clears the field even when the dialog was already
     * hidden.
     */
    public static void dismissProgressDialog() {

        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Dropped once closed, so the static field keeps no finished activity.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateValues(Activity activity) {
    }

   }
