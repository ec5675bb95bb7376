/*
 * Launch screen that, after a three-second delay, decides where the user goes from the login data
 * saved in Prefs under DATA_MODEL. With no saved user it opens WelcomeActivity. With a saved user
 * and a connection it asks the server for the user's status, updates and re-saves the stored
 * record, and routes by activation, payment status and trial days. Offline it routes from the
 * stored record alone, using the account's creation time and the IS_OFFLINE flag to limit offline
 * trial use to five days. Suspended accounts get a popup instead of a new screen.
 */
package bralelin.inightwaterharmonizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import common.AnalyticsEventsManagement;
import common.DialogPopup;
import common.NetworkConnection;
import common.Prefs;
import common.ProgressBarDialog;

import java.util.HashMap;

import model.DataModel;
import model.UserCheckModel;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is for Splash screen
 */
public class SplashActivityNew extends Activity {

    /**
     * Loaded inside the delayed runnable and then updated in place by the status reply; it is
     * non-null whenever callCheckUserStatusApi runs, because that call is made only for a saved
     * user.
     */
    private DataModel.LoginData dataModel;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AnalyticsEventsManagement.initTracker(this);


        // The Handler is created on the main thread, so the runnable and the activity launches it
        // makes run there 3000 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // A null result is treated as no saved user and leads to WelcomeActivity whether
                // or not the device is online.
                dataModel = Prefs.with(SplashActivityNew.this).getObject("DATA_MODEL", DataModel.LoginData.class);

                if (NetworkConnection.isConnectedToInternet(SplashActivityNew.this)) {
                    if (dataModel != null) {
                        HashMap<String, String> params = new HashMap<>();
                        // Only the email is sent; the reply supplies the current payment,
                        // activation, creation date and trial fields.
                        params.put("email", dataModel.getEmail());
                        callCheckUserStatusApi(params);

                    } else {
                        Intent intent = new Intent(SplashActivityNew.this, WelcomeActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                } else {

                    if (dataModel == null) {
                        Intent intent = new Intent(SplashActivityNew.this, WelcomeActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    } else if (dataModel != null) {

                        // An is_activated of 0 shows the suspended popup; any other value lets
                        // routing continue.
                        if (dataModel.getIs_activated() != 0) {
                            if (dataModel.getPayment_status() == 1) {
                                // Once IS_OFFLINE is true, offline launches skip the trial check
                                // and go straight to purchase until an online check clears the
                                // flag.
                                if (!Prefs.with(SplashActivityNew.this).getBoolean("IS_OFFLINE", false)) {
                                    // date_created, a double of epoch milliseconds, is passed
                                    // as whole-number text and parsed.
                                    if (checkTrialDaysPending(String.valueOf((long) dataModel.getDate_created()))) {
                                        goToMainActivity();

                                    } else {
                                        goToInAppPurchaseActivity();
                                    }
                                } else
                                    goToInAppPurchaseActivity();


                            } else if (dataModel.getPayment_status() == 2) {
                                goToMainActivity();

                            }


                        } else {
                            new DialogPopup().alertPopup1(SplashActivityNew.this, getResources().getString(R.string.error),
                                    getResources().getString(R.string.you_are_suspended_by_admin), 1, 2);
                        }
                    }
                }
            }
        }, 3000);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEventsManagement.eventFire(getClass().getSimpleName());

    }

    /**
     * Returns true while fewer than five whole days have passed since lastDate. Example: created
     * 4.5 days ago gives 388800000 ms, which divides by 86400000 to 4, so the trial continues; at
     * five days or more, or when lastDate lies in the future and the difference is negative, it
     * returns false and sets IS_OFFLINE.
     */
    private boolean checkTrialDaysPending(String lastDate) {

        boolean flag = true;
        long milliseconds = System.currentTimeMillis();
        Log.d("current milliseconds", "" + milliseconds);

        // Long.parseLong throws NumberFormatException on text that is not a whole number, which is
        // why the caller passes the value in a long's string form.
        long prevmilliseconds = Long.parseLong(lastDate);
        Log.d("last date milliseconds", "" + prevmilliseconds);

        long diffMillis = milliseconds - prevmilliseconds;
        Log.d("Difference milliseconds", "" + diffMillis);

        // 24*60*60*1000 is 86400000, which fits in an int; the division truncates, so partial days
        // are dropped.
        int diffInDays = (int) (diffMillis / (24 * 60 * 60 * 1000));
        Log.d("Days", "" + diffInDays);
        if (diffInDays >= 5 || diffInDays < 0) {
            flag = false;
            Prefs.with(SplashActivityNew.this).save("IS_OFFLINE", true);
        }
        return flag;
    }

    private void goToInAppPurchaseActivity() {
        Intent intent = new Intent(SplashActivityNew.this, InAppPurchaseActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void goToMainActivity() {
        Intent intent = new Intent(SplashActivityNew.this, WHActivity.class);
        // Clearing the task keeps back from the main screen from returning to the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }


    private void callCheckUserStatusApi(HashMap<String, String> hashMap) {
        ProgressBarDialog.showProgressBar(this, "");
        final ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<UserCheckModel> callLogin = apiInterface.userCheckApi(hashMap);
        callLogin.enqueue(new Callback<UserCheckModel>() {
            @Override
            public void onResponse(Call<UserCheckModel> call, Response<UserCheckModel> response) {
                if (response.body() == null) {
                    new DialogPopup().alertPopup(SplashActivityNew.this, getResources().getString(R.string.error),
                            getResources().getString(R.string.str_server_error), 0, 0);
                } else {
                    // The server fields are copied into the saved record before the status is
                    // tested, so even a false status refreshes them.
                    dataModel.setPayment_status(response.body().getData().getPayment_status());
                    dataModel.setIs_activated(response.body().getData().getIs_activated());
                    dataModel.setDate_created(response.body().getData().getDate_created());
                    // A completed round trip with a body resets IS_OFFLINE, giving a fresh offline
                    // allowance on later launches.
                    Prefs.with(SplashActivityNew.this).save("IS_OFFLINE", false);
                    // Status arrives here as text and is compared ignoring case.
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        if (response.body().getData().getIs_activated() != 0) {
                            if (response.body().getData().getPayment_status() == 1) {
                                dataModel.setTrial_days_left(response.body().getData().getTrial_days_left());
                                // Trial users reach the main screen only with 1 to 15 days left;
                                // 0, negatives or anything above 15 route to the purchase screen.
                                if (response.body().getData().getTrial_days_left() > 0 && response.body().getData().getTrial_days_left() <= 15) {
                                    goToMainActivity();
                                } else {
                                    goToInAppPurchaseActivity();
                                }
                            } else if (response.body().getData().getPayment_status() == 2) {
                                goToMainActivity();
                            }
                        } else {
                            new DialogPopup().alertPopup1(SplashActivityNew.this, getResources().getString(R.string.error),
                                    getResources().getString(R.string.you_are_suspended_by_admin), 1, 2);
                        }
                    } else {
                        // The message is lowercased before looking for "suspended", but
                        // "Authorization" is matched with its exact case.
                        if (response.body().getMessage().toLowerCase().contains("suspended")) {
                            new DialogPopup().alertPopup1(SplashActivityNew.this, getResources().getString(R.string.error),
                                    getResources().getString(R.string.you_are_suspended_by_admin), 1, 2);

                        } else if (response.body().getMessage().contains("Authorization")) {
                            new DialogPopup().alertPopup1(SplashActivityNew.this, getResources().getString(R.string.error),
                                    response.body().getMessage(), 1, 4);
                        } else {
                            new DialogPopup().alertPopup(SplashActivityNew.this, getResources().getString(R.string.error), response.body().getMessage(), 0, 0);
                        }
                    }
                }
                // The record is re-saved after every reply, including one with no body, where it
                // is written back unchanged; onFailure does not save it.
                Prefs.with(SplashActivityNew.this).save("DATA_MODEL", dataModel);
                ProgressBarDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<UserCheckModel> call, Throwable t) {
                // A failed check starts no activity; the server error is shown, as for a reply
                // without a body.
                call.cancel();
                new DialogPopup().alertPopup(SplashActivityNew.this, getResources().getString(R.string.error),
                        getResources().getString(R.string.str_server_error), 0, 0);
                ProgressBarDialog.dismissProgressDialog();
            }

        });

    }
}
