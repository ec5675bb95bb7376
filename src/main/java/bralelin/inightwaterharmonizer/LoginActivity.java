/*
 * Login screen that checks an email and password, then sends them with the device's ANDROID_ID to
 * a sign-in endpoint through Retrofit and routes the user by the account data that comes back. A
 * tap on the login button runs checkMissingParams, then a connectivity check, then callSigninApi.
 * callSigninApi shows a progress dialog that both Retrofit callbacks dismiss. When the server
 * reports success, the account data and login flags are saved to Prefs before activation, payment
 * status and trial days choose between the main screen and the purchase screen. The back arrow and
 * the system back action both lead to WelcomeActivity and close this screen.
 */
package bralelin.inightwaterharmonizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import common.DialogPopup;
import common.NetworkConnection;
import common.Prefs;
import common.ProgressBarDialog;

import java.util.HashMap;

import model.DataModel;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends Activity implements View.OnClickListener {
    private Button btnLogin;
    private TextView tvForgotPassword, tvSignUp;
    public EditText edEnterPassword, edEnterMail;
    public boolean isGranted;
    private ImageView ivBack;
    /**
     * Starts empty and is set from the trimmed email field just before each sign-in request.
     */
    public String userEmail = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void checkForCrashesAndUpdate() {
    }

    /**
     * Registers this activity as the one click listener for all four controls, so onClick
     * dispatches by view id; it must run after setContentView, or the lookups find no views.
     */
    private void init() {
        edEnterPassword = findViewById(R.id.edEnterPassword);
        edEnterMail = findViewById(R.id.edEnterMail);
        btnLogin = findViewById(R.id.btnLogin);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvSignUp = findViewById(R.id.tvSignUp);
        ivBack = findViewById(R.id.ivBack);

        tvSignUp.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                if (checkMissingParams()) {
                    if (NetworkConnection.isConnectedToInternet(LoginActivity.this)) {
                        userEmail = edEnterMail.getText().toString().trim();
                        // ANDROID_ID is sent to the server as the uuid parameter to identify the
                        // device.
                        String android_id = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        // Email and password are trimmed before sending, so spaces the user types
                        // around them are never part of the credentials.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("email",edEnterMail.getText().toString().trim());
                        params.put("password",edEnterPassword.getText().toString().trim());
                        params.put("uuid",android_id);
                        callSigninApi(params);
                    }else {
                        // Without a connection no request is made; only the dialog is shown.
                        new DialogPopup().alertPopup(LoginActivity.this,getString(R.string.no_internet_connection),getString(R.string.noInternet),0,0);
                    }
                }
                break;

            case R.id.tvForgotPassword:
                startActivity(new Intent(LoginActivity.this,ForgotPassword.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.tvSignUp:
                startActivity(new Intent(LoginActivity.this,WelcomeActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.ivBack:
                onBackPressed();
                // onBackPressed already applies the same left-slide transition before finishing.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Clears old errors, then checks the email and then the password, and returns true only when
     * both pass. Each failed field gets its own error, so both can show at once; a valid email
     * with a 6-character password returns false with only the password error set.
     */
    private boolean checkMissingParams() {
        edEnterMail.setError(null);
        edEnterPassword.setError(null);
        boolean valid = false;

        if (edEnterMail.getText().toString().trim().isEmpty()) {
            edEnterMail.setError(getResources().getString(R.string.str_Please_enter_email_id));
        } else if (Patterns.EMAIL_ADDRESS.matcher(edEnterMail.getText().toString().trim()).matches()) {
            valid = true;
        } else {
            edEnterMail.setError(getResources().getString(R.string.str_Please_enter_a_valid_email_address));
        }

        // Checked again only when the branch above passed, so its error message stays.
        if (valid && !isEmailValid(edEnterMail.getText().toString().trim())) {
            edEnterMail.setError(getResources().getString(R.string.str_Please_enter_a_valid_email_address));
            valid = false;
        }

        // A valid password keeps the email result; an invalid one fails the check
        if (edEnterPassword.getText().toString().trim().isEmpty()) {
            edEnterPassword.setError(getResources().getString(R.string.str_login_ed_password));
            valid = false;
        } else {
            // Length is measured after trimming, so "  abc1234 " counts as 7 characters and fails.
            if (edEnterPassword.getText().toString().trim().length() < 8) {
                edEnterPassword.setError(getResources().getString(R.string.please_enter_at_least_8_characters));
                valid = false;
            }
        }
        return valid;
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back always opens WelcomeActivity rather than the previous stack entry, and finish
        // removes this screen from the stack.
        startActivity(new Intent(LoginActivity.this,WelcomeActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    private void callSigninApi(HashMap<String, String> map) {
        // Retrofit on Android runs the callbacks below on the main thread, so they can touch the
        // dialog and views directly.
        ProgressBarDialog.showProgressBar(LoginActivity.this, "");
        ApiInterface apiService = ApiClient.getClient(LoginActivity.this).create(ApiInterface.class);
        Call<DataModel> call = apiService.signinApi(map);
        call.enqueue(new Callback<DataModel>() {
            @Override
            public void onResponse(Call<DataModel> call, Response<DataModel> response) {
                Log.e("onResponse: ", String.valueOf(response.body()));
                // Retrofit leaves the body null for non-2xx replies and puts that payload in
                // errorBody, so these replies get the generic server error.
                if (response != null && response.body() != null) {
                    if (response.body().getStatus()) {
                        // Login state is stored for any true status before routing, so it stays
                        // saved even when the is_activated check below shows the suspension
                        // dialog.
                        Prefs.with(LoginActivity.this).save("IS_OFFLINE", false);
                        Prefs.with(LoginActivity.this).save("DATA_MODEL", response.body().getData());
                        Prefs.with(LoginActivity.this).save("IS_LOGGED_IN", true);
                        // is_activated 0 shows the suspension dialog. Otherwise payment_status 1
                        // goes to the main screen only with 1 to 15 trial days left (15 goes in, 0
                        // or 16 goes to purchase), payment_status 2 goes straight to the main
                        // screen, and any other status leaves the user on this screen.
                        if(response.body().getData().getIs_activated() != 0) {
                            if(response.body().getData().getPayment_status() == 1) {
                                if(response.body().getData().getTrial_days_left() > 0 && response.body().getData().getTrial_days_left() <= 15) {
                                    goToMainActivity();
                                } else {
                                    goToInAppPurchaseActivity();
                                }
                            } else if (response.body().getData().getPayment_status() == 2) {
                                goToMainActivity();
                            }
                        } else {
                            new DialogPopup().alertPopup1(LoginActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.you_are_suspended_by_admin), 1, 2);
                        }
                    } else {
                        // A false status whose message contains "suspended", in any letter case,
                        // gets the fixed suspension dialog; any other message is shown as the
                        // server sent it.
                        if(response.body().getMessage().toLowerCase().contains("suspended")) {
                            new DialogPopup().alertPopup1(LoginActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.you_are_suspended_by_admin), 1, 2);
                        } else {
                            new DialogPopup().alertPopup(LoginActivity.this, getResources().getString(R.string.error), response.body().getMessage(), 0, 0);
                        }
                    }
                } else {
                    new DialogPopup().alertPopup(LoginActivity.this, "Error", "Server Error occurred. Please try again.", 0, 0);
                }
                ProgressBarDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<DataModel> call, Throwable t) {
                // On a network failure the dialog closes and the server error is shown.
                call.cancel();
                new DialogPopup().alertPopup(LoginActivity.this, "Error", "Server Error occurred. Please try again.", 0, 0);
                ProgressBarDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Finishes after starting the purchase screen, so back does not return to the login form.
     */
    private void goToInAppPurchaseActivity() {
        startActivity(new Intent(LoginActivity.this,InAppPurchaseActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void goToMainActivity() {
        Intent i = new Intent(LoginActivity.this, WHActivity.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so back from
        // WHActivity leaves the app instead of reaching the login or welcome screens.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
