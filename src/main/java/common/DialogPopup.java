/*
 * Builds full-window modal message dialogs from one custom_message_dialog layout and wires the OK
 * button to an action picked by an integer type: plain dismiss, server logout, a support email,
 * moving on to WHActivity, or clearing Prefs and returning to WelcomeActivity. Each popup method
 * stores its activity in the instance field, which sendEmail later uses to start the chooser. So
 * sendEmail works only on an instance after one of the popup methods has run. Logout goes from a
 * connectivity check through callLogoutApi, which shows a progress dialog, enqueues the Retrofit
 * call and clears Prefs on success. Follow-up messages are raised through fresh DialogPopup
 * instances.
 */
package common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import bralelin.inightwaterharmonizer.LoginActivity;
import bralelin.inightwaterharmonizer.R;
import bralelin.inightwaterharmonizer.WHActivity;
import bralelin.inightwaterharmonizer.WelcomeActivity;

import java.util.HashMap;

import model.DataModel;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rmn.androidscreenlibrary.ASSL;

public class DialogPopup {

    /**
     * Set by every popup method and read later by sendEmail and the alertPopup click handlers; a
     * fresh instance has it null.
     */
    Activity activity;

    /**
     * Only act, msg, showcheckbox and type shape this dialog, and both buttons just dismiss it.
     */
    public void alertPopupOld(final Activity act, String heading, String msg, boolean showcheckbox, boolean isDontShow, final int type) {

        try {

            // The translucent, no-title theme makes the dialog fill the window. The fade animation
            // is set on the window attributes before the content view is attached.
            final Dialog dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = R.style.fadeDialogAnimation;


            dialog.setContentView(R.layout.custom_message_dialog);

            FrameLayout rv = dialog.findViewById(R.id.rv);
            // Given the root FrameLayout with 1134 and 720 before any child view is read or sized.
            new ASSL(act, rv, 1134, 720, true);

            // dimAmount 0.6 takes effect only together with FLAG_DIM_BEHIND, added on the next
            // line.
            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


            // Back press and outside taps are both disabled, so the dialog closes only through its
            // buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            CheckBox  checkbox = dialog.findViewById(R.id.check);
            LinearLayout llDontShow = dialog.findViewById(R.id.llDontShow);


            TextView textHead = dialog.findViewById(R.id.textHead);


            TextView textMessage = dialog.findViewById(R.id.textMessage);
            this.activity=act;


            textMessage.setMovementMethod(new ScrollingMovementMethod());
            // The scrolling movement method plus a cap of 800 times ASSL.Yscale() keeps a long
            // message scrollable inside the dialog instead of stretching it.
            textMessage.setMaxHeight((int) (800f * ASSL.Yscale()));

            textMessage.setText(msg);
            EditText edMessage = dialog.findViewById(R.id.edMessage);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            final Button btnNo = dialog.findViewById(R.id.btnCancel);


            // showcheckbox controls the second button, not a checkbox: true shows btnCancel, false
            // removes it from layout.
            if (showcheckbox == true) {
                btnNo.setVisibility(View.VISIBLE);
            } else {
                btnNo.setVisibility(View.GONE);
            }

            // Each type is tested separately and only relabels buttons. For example, type 111
            // makes OK read "No Thanks" and the second button "YES", while a type matching none
            // keeps the layout's labels.
            if (type == 7658) {
                btnOk.setText("Try Again");
            }
            if (type == 111) {
                btnOk.setText("No Thanks");
                btnNo.setText("YES");
            }
            if (type == 112) {
                btnOk.setText("Ok");
            }

            // The "don't show again" row is driven by the type, not by isDontShow
            if (type == 4455) {
                llDontShow.setVisibility(View.VISIBLE);
            } else {
                llDontShow.setVisibility(View.GONE);

            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked so that a dialog already closed is not dismissed again.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            });


            if (!dialog.isShowing()) {
                dialog.show();
            }

        } catch (Exception e) {
            // Any exception while building the dialog is only printed, so the caller gets no
            // signal and the dialog may never appear.
            e.printStackTrace();
        }

    }
    /**
     * Empty heading becomes "Alert"; buttonVisibilitymode 0 hides Cancel and any other value shows
     * it; type selects what OK does.
     */
    public void alertPopup(final Activity act, String heading, String msg, int buttonVisibilitymode, final int type) {

        try {
            activity=act;

            // equalsIgnoreCase(null) is false, so a null heading is not replaced here.
            if("".equalsIgnoreCase(heading))
                heading="Alert";

            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

            dialog.getWindow().getAttributes().windowAnimations = R.style.fadeDialogAnimation;

            dialog.setContentView(R.layout.custom_message_dialog);


            FrameLayout rv = dialog.findViewById(R.id.rv);
            new ASSL(activity, rv, 1134, 720, true);


            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textHead = dialog.findViewById(R.id.textHead);
            TextView textMessage = dialog.findViewById(R.id.textMessage);

            textMessage.setMovementMethod(new ScrollingMovementMethod());
            textMessage.setMaxHeight((int) (800f * ASSL.Yscale()));


            textHead.setText(heading);
            textMessage.setText(msg);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            Button cancel = dialog.findViewById(R.id.btnCancel);


            if (buttonVisibilitymode == 0)
                cancel.setVisibility(View.GONE);
            else
                cancel.setVisibility(View.VISIBLE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A type with no case, for example 4, gives an OK button that does nothing and
                    // leaves the dialog open.
                    switch (type) {

                        case 0:
                            dialog.dismiss();
                            break;
                        // The dialog is dismissed before the network check. Offline shows a new
                        // OK-only popup (mode 0, type 0); online calls logout with an empty
                        // parameter map.
                        case 1:
                            dialog.dismiss();
                            if (!NetworkConnection.isConnectedToInternet(activity)) {
                                new DialogPopup().alertPopup(activity, activity.getString(R.string.no_internet_connection), activity.getString(R.string.noInternet), 0, 0);
                            } else {
                                HashMap<String, String> params = new HashMap<>();
                                callLogoutApi(params, activity);
                            }
                            break;
                        // This case does not dismiss, so the dialog stays behind the mail chooser.
                        // The logged-in branch emails the address from the LoginData stored under
                        // DATA_MODEL. The other branch requires the activity to be a
                        // LoginActivity, or the cast throws inside the click handler, outside this
                        // method's try.
                        case 2:
                            if (!NetworkConnection.isConnectedToInternet(activity)) {
                                new DialogPopup().alertPopup(activity, activity.getString(R.string.no_internet_connection), activity.getString(R.string.noInternet), 0, 0);
                            } else {
                                if (Prefs.with(activity).getBoolean(AppConstants.IS_LOGGED_IN, false)) {
                                    DataModel.LoginData model = Prefs.with(activity).getObject(AppConstants.DATA_MODEL, DataModel.LoginData.class);
                                    sendEmail(model.getEmail());
                                } else {
                                    String email = ((LoginActivity) activity).userEmail;
                                    sendEmail(email);
                                }
                            }
                            break;
                        // Dismisses, opens WHActivity with a slide-in transition and finishes the
                        // current activity so Back does not return to it.
                        case 3:
                            dialog.dismiss();
                            Intent intent = new Intent(activity, WHActivity.class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            activity.finish();
                            break;
                    }
                }
            });


            // Cancel only dismisses, whatever the type.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            // Shown without the isShowing guard used in alertPopupOld; each call makes a new
            // Dialog anyway.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like alertPopup, but the cancel flag is inverted: buttonVisibilityModeCancel 1 hides Cancel
     * and any other value, including 0, shows it. It also adds type 100.
     */
    public void alertPopup1(final Activity act, String heading, String msg, final int buttonVisibilityModeCancel, final int type) {
        activity=act;

        try {
            if ("".equalsIgnoreCase(heading))
                heading = "Alert";

            final Dialog dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar);

            dialog.getWindow().getAttributes().windowAnimations = R.style.fadeDialogAnimation;

            dialog.setContentView(R.layout.custom_message_dialog);


            FrameLayout rv = dialog.findViewById(R.id.rv);
            new ASSL(act, rv, 1134, 720, true);

            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textHead = dialog.findViewById(R.id.textHead);
            TextView textMessage = dialog.findViewById(R.id.textMessage);

            textMessage.setMovementMethod(new ScrollingMovementMethod());
            textMessage.setMaxHeight((int) (800f * ASSL.Yscale()));


            textHead.setText(heading);
            textMessage.setText(msg);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            Button cancel = dialog.findViewById(R.id.btnCancel);

            // Only type 2 relabels OK to the emailSupport string; every other type gets the ok
            // string.
            if (type == 2) {
                btnOk.setText(act.getResources().getText(R.string.emailSupport));
            } else
                btnOk.setText(act.getResources().getText(R.string.ok));
            if (buttonVisibilityModeCancel == 1)
                cancel.setVisibility(View.GONE);
            else
                cancel.setVisibility(View.VISIBLE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type) {

                        case 1:
                            dialog.dismiss();
                            if (!NetworkConnection.isConnectedToInternet(act)) {
                                new DialogPopup().alertPopup(act, act.getString(R.string.no_internet_connection), act.getString(R.string.noInternet), 0, 0);
                            } else {
                                HashMap<String, String> params = new HashMap<>();
                                callLogoutApi(params, act);
                            }
                            break;
                        // Both branches pass Settings.Secure.ANDROID_ID to sendEmail, which puts
                        // it after "My device id :" in the body; the dialog stays open. The else
                        // branch still casts act to LoginActivity, so it throws for any other
                        // activity.
                        case 2:
                            if (!NetworkConnection.isConnectedToInternet(act)) {
                                new DialogPopup().alertPopup(act, act.getString(R.string.no_internet_connection), act.getString(R.string.noInternet), 0, 0);
                            } else {
                                if (Prefs.with(act).getBoolean(AppConstants.IS_LOGGED_IN, false)) {
                                    DataModel.LoginData model = Prefs.with(act).getObject(AppConstants.DATA_MODEL, DataModel.LoginData.class);
                                    String android_id = Settings.Secure.getString(act.getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    sendEmail(android_id);
                                } else {
                                    String email = ((LoginActivity) act).userEmail;

                                    String android_id = Settings.Secure.getString(act.getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    sendEmail(android_id);
                                }
                            }
                            break;
                        case 3:
                            dialog.dismiss();
                            Intent intent = new Intent(act, WHActivity.class);
                            act.startActivity(intent);
                            act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            act.finish();
                            break;
                        // Clears every Prefs entry locally without calling the logout API, then
                        // opens WelcomeActivity and finishes the current activity.
                        case 100:
                            dialog.dismiss();
                            Prefs.with(act).removeAll();
                            intent = new Intent(act, WelcomeActivity.class);
                            act.startActivity(intent);
                            act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            act.finish();
                            break;
                    }
                }
            });


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Addresses the mail to EMAIL_ADDRESS and EMAIL_ADDRESS2 with a fixed subject and puts msg in
     * the body as the device id. It needs the activity field set by an earlier popup call on this
     * instance.
     */
    public void sendEmail(String msg) {
        android.util.Log.i("Send email", "");
        String[] TO = {AppConstants.EMAIL_ADDRESS,AppConstants.EMAIL_ADDRESS2};
        String[] CC = {""};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        // Intent.setType clears any data set before it, so the mailto: URI is dropped and the
        // chooser offers apps that accept text/plain sends.
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, " Insight Water Harmonizer Activation Support Request");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "My details are as follows:\nMy device id :" + msg + "\nPlease contact me immediately to resolve this issue.\n\nThank you");

        try {
            // If no app can handle the chooser, ActivityNotFoundException is caught and ignored,
            // so nothing is shown to the user.
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            android.util.Log.i("Finished sending email...", "");
        } catch (ActivityNotFoundException ex) {
        }

    }
    /**
     * Shows the progress dialog first, then enqueues the call asynchronously. Each callback path
     * ends by dismissing the progress dialog.
     */
    private void callLogoutApi(HashMap<String, String> params, Activity mActivity) {
        ProgressBarDialog.showProgressBar(mActivity, "");
        Call<DataModel> call = ApiClient.getClient(mActivity).create(ApiInterface.class).logoutApi(params);
        // Copied into a final local so the anonymous callback can capture it.
        final Activity activity = mActivity;

        call.enqueue(new Callback<DataModel>() {
            @Override
            public void onResponse(Call<DataModel> call, Response<DataModel> response) {
                // A missing response or an empty body shows a generic error popup with only an OK
                // button.
                if (response == null || response.body() == null) {
                    new DialogPopup().alertPopup(activity, "Error", "Server Error occurred. Please try again.", 0, 0);
                } else {
                    Log.e("onResponse: ", response.body().toString());
                    // On a true status every Prefs entry is removed. WelcomeActivity is started
                    // with NEW_TASK and CLEAR_TASK, so the old back stack is discarded and Back
                    // cannot return to logged-in screens.
                    if (response.body().getStatus()) {
                        Prefs.with(activity).removeAll();
                        Intent intent = new Intent(activity, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {
                        // On a false status the server's own message is shown under the error
                        // string.
                        new DialogPopup().alertPopup(activity, activity.getResources().getString(R.string.error), response.body().getMessage(), 0, 0);
                    }
                }
                ProgressBarDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<DataModel> call, Throwable t) {
                // A network failure closes the progress dialog and shows the server error.
                call.cancel();
                new DialogPopup().alertPopup(activity, "Error", "Server Error occurred. Please try again.", 0, 0);
                ProgressBarDialog.dismissProgressDialog();
            }
        });
    }

}
