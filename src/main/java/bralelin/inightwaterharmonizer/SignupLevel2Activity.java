/*
 * Second signup step: takes the name, email and password carried in from the previous screen as a
 * SignupRequestModal, adds phone, referral code and the device's ANDROID_ID, and posts them to the
 * signup endpoint through Retrofit. getData must run before any click, since every click branch
 * reads signupModal. A successful reply stores the returned login data and login flags in Prefs
 * and replaces the task with WHActivity, while any failed or refused request keeps the user here
 * with a popup.
 */
package bralelin.inightwaterharmonizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.DialogPopup;
import common.Log;
import common.NetworkConnection;
import common.Prefs;
import common.ProgressBarDialog;

import java.util.HashMap;

import model.DataModel;
import model.SignupRequestModal;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupLevel2Activity extends Activity implements View.OnClickListener {
    private ImageView ivBack;
    private LinearLayout llExistingUser, llCreateAccount;
    private EditText edPhone, edReferal;
    private Button btnCreateAccount;
    /**
     * Filled only from the launching intent's extra; it stays null when the extra is missing, and
     * then both create-account controls do nothing but log.
     */
    private SignupRequestModal signupModal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_level2);
        getData();
        initViews();

    }

    private void getData() {
        // The cast relies on the sender having put a SignupRequestModal under this key; the login
        // screen is handed the same object under the same key, so both screens share the
        // convention.
        signupModal = (SignupRequestModal) getIntent().getSerializableExtra("SIGNUP_MODAL_DATA");
    }

    private void initViews() {
        ivBack = findViewById(R.id.ivBack);
        llExistingUser = findViewById(R.id.llExistingUser);
        llCreateAccount = findViewById(R.id.llCreateAccount);
        edPhone = findViewById(R.id.edPhone);
        edReferal = findViewById(R.id.edReferal);
        btnCreateAccount = findViewById(R.id.btnCreateAccount);
        // Listeners are attached only after every view is looked up, because setListener
        // dereferences each of these fields.
        setListener();

    }

    private void setListener() {
        ivBack.setOnClickListener(this);
        llExistingUser.setOnClickListener(this);
        llCreateAccount.setOnClickListener(this);
        btnCreateAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // llCreateAccount and btnCreateAccount fall through to one branch, so tapping either sends
        // the same request.
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.llExistingUser:
                Intent intentLogin = new Intent(SignupLevel2Activity.this, LoginActivity.class);
                // The signup details already entered travel on to the login screen unchanged.
                intentLogin.putExtra("SIGNUP_MODAL_DATA", signupModal);
                startActivity(intentLogin);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.llCreateAccount:
            case R.id.btnCreateAccount:
                if (signupModal != null) {
                    if (!NetworkConnection.isConnectedToInternet(this)) {
                        new DialogPopup().alertPopup(SignupLevel2Activity.this, getString(R.string.no_internet_connection), getString(R.string.noInternet), 0, 0);
                    } else {
                        // ANDROID_ID identifies the device to the server as the uuid field.
                        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("email", signupModal.getUserEmail().toString().trim());
                        hashMap.put("password", signupModal.getUserPassword().toString().trim());
                        hashMap.put("first_name", signupModal.getUserName().toString().trim());
                        hashMap.put("uuid", deviceID);
                        // Phone and referral are optional here: empty fields are sent as empty
                        // strings rather than left out of the map.
                        hashMap.put("phone_no", edPhone.getText().toString().trim());
                        hashMap.put("referral", edReferal.getText().toString().trim());
                        callSignupApi(hashMap);
                    }
                } else {
                    Log.e("Signup Modal Data", String.valueOf(signupModal));

                }
                break;
        }
    }

    private void callSignupApi(HashMap<String, String> hashMap) {
        // The progress dialog is dismissed at the end of both callbacks, so every completed or
        // failed request clears it.
        ProgressBarDialog.showProgressBar(this, "");
        final ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<DataModel> callSignup = apiInterface.signupApi(hashMap);
        callSignup.enqueue(new Callback<DataModel>() {
            @Override
            public void onResponse(Call<DataModel> call, Response<DataModel> response) {
                Log.e("onResponse: ", String.valueOf(response.body()));
                if (response.body() == null) {
                    new DialogPopup().alertPopup(SignupLevel2Activity.this, "Error", "Server Error occurred. Please try again.", 0, 0);
                } else {
                    // Only a true status counts as success; a false status shows the server's own
                    // message instead of the generic error text.
                    if (response.body().getStatus() == true) {
                        // Clearing IS_OFFLINE and storing the login data lets the splash screen
                        // find a saved user on the next launch.
                        Prefs.with(SignupLevel2Activity.this).save("IS_OFFLINE", false);
                        Prefs.with(SignupLevel2Activity.this).save("DATA_MODEL", response.body().getData());
                        goToMainActivity();
                    } else {
                        new DialogPopup().alertPopup(SignupLevel2Activity.this, getString(R.string.error), response.body().getMessage(), 0, 0);
                    }
                }
                ProgressBarDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<DataModel> call, Throwable t) {
                // On a network failure the server error is shown; the user stays on this screen
                // and can tap again.
                call.cancel();
                new DialogPopup().alertPopup(SignupLevel2Activity.this, "Error", "Server Error occurred. Please try again.", 0, 0);
                ProgressBarDialog.dismissProgressDialog();
            }

        });

    }

    private void goToMainActivity() {
        // With IS_LOGGED_IN set and the task cleared, pressing back from WHActivity cannot return
        // to the signup screens.
        Prefs.with(SignupLevel2Activity.this).save("IS_LOGGED_IN", true);
        Intent intent = new Intent(SignupLevel2Activity.this, WHActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
