/*
 * Collects an email address, validates it on the device and posts it under the key "email" through
 * forgotPasswordApi. A tap on the send button runs validation, then a connectivity check, then an
 * asynchronous Retrofit call. The back arrow and the system back key both close the screen with
 * the same slide animation. A progress dialog is shown before the request and dismissed in every
 * callback path, and each outcome ends in a popup built from the server's status and message.
 */
package bralelin.inightwaterharmonizer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import common.DialogPopup;
import common.NetworkConnection;
import common.ProgressBarDialog;

import java.util.HashMap;

import model.ForgotPasswordModel;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassword extends Activity implements View.OnClickListener {

    private Button btnSendPassword;
    private EditText edEmail;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        init();
    }

    /**
     * Binds the views from the layout, so it must run after setContentView; both clickable views
     * route to this activity's onClick, which tells them apart by id.
     */
    private void init() {
        edEmail = findViewById(R.id.edEmail);
        btnSendPassword = findViewById(R.id.btnSendPassword);
        ivBack = findViewById(R.id.ivBack);

        btnSendPassword.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    //Checking empty fields
    private boolean checkMissingParams() {
        // Clears any earlier error, then trims the text: blank input gets the "enter email"
        // string, and text such as "a@b" fails Patterns.EMAIL_ADDRESS (its domain has no dot) and
        // gets the invalid-address message. Returns true only when no branch set an error.
        boolean valid = true;
        edEmail.setError(null);
        if (edEmail.getText().toString().trim().isEmpty()) {
            edEmail.setError(getResources().getString(R.string.str_Please_enter_email_id));
            valid = false;
        } else if (Patterns.EMAIL_ADDRESS.matcher(edEmail.getText().toString().trim()).matches()) {
            // valid address, nothing to report
        } else {
            edEmail.setError("Please enter a valid email address");
            valid = false;
        }
        if (valid && !isEmailValid(edEmail.getText().toString().trim())) {
            edEmail.setError("Please enter a valid email address");
            valid = false;
        }
        return valid;
    }

    /**
     * Uses matches(), so the whole sequence must fit the pattern, not just a substring of it.
     */
    boolean isEmailValid(CharSequence email) {

        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish explicitly and then overrides the transition, so the closing slide matches
        // the one used by the back arrow.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendPassword:
                // The request is built only when validation passes and a connection is reported;
                // otherwise the field error or the offline popup is all the user sees.
                if (checkMissingParams()) {
                    if (NetworkConnection.isConnectedToInternet(this)) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("email", edEmail.getText().toString().trim());
                        callForgotPasswordApi(params);
                    } else {
                        new DialogPopup().alertPopup(this, getResources().getString(R.string.no_internet_connection),
                                getString(R.string.noInternet), 0, 0);
                    }

                }
                break;
            case R.id.ivBack:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            default:
                break;
        }

    }

    //call forgot password api

    private void callForgotPasswordApi(HashMap<String, String> params) {

        // The dialog is shown before enqueue; the response and failure callbacks each dismiss it
        // as their last step.
        ProgressBarDialog.showProgressBar(this, "");
        Call<ForgotPasswordModel> call = ApiClient.getClient(this).create(ApiInterface.class).forgotPasswordApi(params);
        call.enqueue(new Callback<ForgotPasswordModel>() {
            @Override
            public void onResponse(Call<ForgotPasswordModel> call, Response<ForgotPasswordModel> responseModel) {

                // String.valueOf prints "null" for a missing body, so this log line never throws.
                Log.e("onResponse: ", String.valueOf(responseModel.body()));
                // Retrofit leaves the body null for non-2xx responses, so those fall to the
                // generic server-error popup below.
                if (responseModel != null && responseModel.body() != null) {
                    if (responseModel.body().getStatus() == true) {
                        // The field is cleared only when the server reports success, so a failed
                        // attempt keeps the typed address for a retry.
                        edEmail.setText("");
                        String msg = responseModel.body().getMessage();
                        new DialogPopup().alertPopup(ForgotPassword.this, getResources().getString(R.string.success), msg, 0, 0);

                    } else {
                        new DialogPopup().alertPopup(ForgotPassword.this, getResources().getString(R.string.error), responseModel.body().getMessage(), 0, 0);
                    }
                } else {
                    new DialogPopup().alertPopup(ForgotPassword.this, "Error", "Server Error occurred. Please try again.", 0, 0);
                }
                ProgressBarDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<ForgotPasswordModel> call, Throwable t) {
                // Reached for network or conversion errors where no HTTP response was parsed; the
                // user gets the same generic error as for an empty body.
                call.cancel();
                new DialogPopup().alertPopup(ForgotPassword.this, "Error", "Server Error occurred. Please try again.", 0, 0);
                ProgressBarDialog.dismissProgressDialog();
            }
        });
    }
}
