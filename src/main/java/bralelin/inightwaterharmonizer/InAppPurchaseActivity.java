/*
 * Runs a one-time purchase through the bound Play billing service and reports it to the app's
 * server. The chain is: month button, network check, GET_ACCOUNTS permission, account picker,
 * first Google account on the device, server check of that email, buy intent with the email as
 * developer payload, purchase result, consume, then the payment-detail call that stores the new
 * payment status and opens WHActivity. The billing binder in mService is filled asynchronously by
 * mServiceConn, and onActivityResult is the joint where both the picker and the purchase flow
 * return, told apart by request code. The screen also offers a support email carrying the device
 * id and a privacy policy link; back asks for logout instead of closing.
 */
package bralelin.inightwaterharmonizer;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.vending.billing.IInAppBillingService;

import common.AnalyticsEventsManagement;
import common.DialogPopup;
import common.NetworkConnection;
import common.Prefs;
import common.ProgressBarDialog;

import java.util.HashMap;

import model.DataModel;
import model.ForgotPasswordModel;
import model.PaymentDetailModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InAppPurchaseActivity extends Activity implements View.OnClickListener {
    /**
     * Request code that links chooseEmail to the account branch of onActivityResult.
     */
    private static final int PICK_ACCOUNT_REQUEST = 444;
    Button btnMonth, btnYear;
    ImageView ivBack;
    TextView tvPrivacy;
    private LinearLayout llEmailSupport;
    /**
     * Billing binder set in onServiceConnected and cleared on disconnect; it is null until binding
     * completes, and getBuyIntent and consumePurchase both go through it.
     */
    IInAppBillingService mService;


    private final int PERMISSION_REQUEST_CONTACT = 405;
    /**
     * Holds the outcome of the latest permission check or permission result.
     */
    public boolean isGranted = false;
    /**
     * Request code matched in onRequestPermissionsResult to resume the purchase chain.
     */
    private static final int MY_PERMISSIONS_GET_ACCOUNTS = 101;
    private int MY_PERMISSIONS_REQUEST_CAMERA = 111;
    /**
     * Filled from the device's first Google account in onActivityResult and passed to the
     * payment-email API and the buy intent.
     */
    String email = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inapp_purchase);
        AnalyticsEventsManagement.initTracker(InAppPurchaseActivity.this);
        initView();
        // Binds the billing service by explicit Play Store package; the binder arrives later
        // through mServiceConn, so mService can still be null if the user taps quickly.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires an analytics event on each resume, named by this class's simple name.
        AnalyticsEventsManagement.eventFire(getClass().getSimpleName());
    }

    private void initView() {
        btnMonth = findViewById(R.id.btnMonth);
        btnYear = findViewById(R.id.btnYear);
        ivBack = findViewById(R.id.ivBack);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        llEmailSupport = findViewById(R.id.llEmailSupport);

        btnMonth.setOnClickListener(this);
        btnYear.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        llEmailSupport.setOnClickListener(this);
    }

    public void chooseEmail() {

        String[] types = new String[]{"com.google"};
        // Limits the picker to Google accounts; the true argument is alwaysPromptForAccount, so
        // the picker shows even when only one account exists.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, types, true, null, null, null, null);
        startActivityForResult(intent, PICK_ACCOUNT_REQUEST);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Entry point of the purchase chain; without a connection only the offline popup
            // appears.
            case R.id.btnMonth:

                if (NetworkConnection.isConnectedToInternet(this)) {
                    checkPermission();
                } else {
                    new DialogPopup().alertPopup(this, getResources().getString(R.string.no_internet_connection),
                            getString(R.string.noInternet), 0, 0);
                }
                break;
            case R.id.ivBack:
                // Routed through onBackPressed, so the arrow also shows the logout confirmation
                // rather than closing.
                onBackPressed();
                break;
            case R.id.llEmailSupport:
                if (NetworkConnection.isConnectedToInternet(this)) {
                    DataModel.LoginData loginData = Prefs.with(InAppPurchaseActivity.this).getObject("DATA_MODEL", DataModel.LoginData.class);
                    // ANDROID_ID identifies the device in the support email body.
                    String androidId = Settings.Secure.getString(
                            this.getContentResolver(),
                            Settings.Secure.ANDROID_ID
                    );
                    sendEmail(androidId);
                } else {
                    new DialogPopup().alertPopup(this, getString(R.string.no_internet_connection),
                            getString(R.string.noInternet), 0, 0);
                }
                break;
            case R.id.tvPrivacy:
                String url = getResources().getString(R.string.privacy_policy_url);
                // Opens the policy URL in whichever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a plain-text support email with fixed recipients and the device id in the body, and
     * hands it to a chooser.
     */
    public void sendEmail(String androidId) {

        Log.i("Send email", "");
        String[] TO = {"support@vendor.example", "admin@vendor.example"};
        String[] CC = {""};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, " Insight Water Hormonizer Activation Support Request");
        String messageBody =
                "My details are as follows:"
                        + "\n" + "My device id :" + androidId + "\n" + "Please contact me immediately to resolve this issue.\n"
                        + "\n" + "Thank you";
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
        try {
            // If no app can handle the chooser the exception is caught and nothing is shown.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            Log.i("Finished sending email...", "");
        } catch (ActivityNotFoundException ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back never closes this screen directly; the DialogPopup
        // confirmation decides what follows.
        new DialogPopup().alertPopup1(this, getString(R.string.logout), getString(R.string.Do_you_really_want_to_logout_from_the_water_harmonizer_app),
                22, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while a binder is held, since mService is null before connection and after
        // disconnect.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // Wraps the raw binder in the AIDL proxy used for getBuyIntent and consumePurchase.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Shown for every result; each branch below either dismisses it or hands off to a call
        // whose callbacks do.
        ProgressBarDialog.showProgressBar(InAppPurchaseActivity.this, "");
        // 1001 is the request code passed to startIntentSenderForResult in callApiPaymentEmail, so
        // this is the purchase screen returning.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Purchase data is JSON; a missing productId, purchaseToken or
                    // developerPayload throws JSONException and ends in the parse-failure popup.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");
                    String developerPayload = jo.getString("developerPayload");
                    HashMap<String, String> params = new HashMap<>();
                    // The developer payload is the email given to getBuyIntent, echoed back by the
                    // store, so the server receives the same email it approved earlier.
                    params.put("play_store_email", developerPayload);
                    params.put("payment_receipt_id", purchaseToken);
                    try {
                        // Consuming the purchase lets the same one-time product be bought again; a
                        // RemoteException is only logged, and the server call still runs.
                        mService.consumePurchase(3, getPackageName(), purchaseToken);
                    } catch (RemoteException rE) {
                        rE.printStackTrace();
                    }
                    callAPIPaymentDetail(params);
                } catch (JSONException e) {
                    ProgressBarDialog.dismissProgressDialog();
                    new DialogPopup().alertPopup(this, "", "Failed to parse purchase data.", 0, 0);
                    e.printStackTrace();
                }
            } else {
                // A cancelled or failed purchase just closes the progress dialog, with no message.
                ProgressBarDialog.dismissProgressDialog();
            }
        } else if (requestCode == PICK_ACCOUNT_REQUEST && resultCode == RESULT_OK) {

            // The picked account is only logged; the loop below chooses the email actually used.
            String emailAddress = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);

            Log.d("", "Account Name=" + emailAddress);
            Log.d("", "Account type=" + accountType);

            AccountManager am = AccountManager.get(InAppPurchaseActivity.this);
            Account[] accounts = am.getAccounts();
            // take the first Google account on the device
            for (Account ac : accounts) {
                String acname = ac.name;
                String actype = ac.type;
                Log.d("", "type--- " + actype + " ---- name---- " + acname);
                if (ac.type.equals("com.google")) {
                    email = ac.name;
                    break;
                }
            }
            // Empty here means no Google account was found, which gets the check-email alert
            // instead of a server call.
            if (email != null && !email.isEmpty()) {
                callApiPaymentEmail(email);
            } else {
                ProgressBarDialog.dismissProgressDialog();
                new DialogPopup().alertPopup(InAppPurchaseActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.str_please_check_email), 0, 0);
            }
        } else {
            // Any other request code, or a cancelled picker, just closes the dialog.
            ProgressBarDialog.dismissProgressDialog();
        }
    }

    //Call Payment detail Api
    private void callAPIPaymentDetail(HashMap<String, String> params) {

        // Sends the purchase token and email to paymentDetailApi; on success the cached login data
        // is updated and the user moves on.
        Call<PaymentDetailModel> call = ApiClient.getClient(this).create(ApiInterface.class).paymentDetailApi(params);
        call.enqueue(new Callback<PaymentDetailModel>() {
            @Override
            public void onResponse(Call<PaymentDetailModel> call, Response<PaymentDetailModel> responseDataModel) {
                Log.e("onResponse: ", String.valueOf(responseDataModel.body()));

                if (responseDataModel != null && responseDataModel.body() != null) {

                    if (responseDataModel.body().getStatus() == true) {

                        String message = responseDataModel.body().getMessage();
                        // Reads the cached login object, copies payment_status from the response
                        // into it and saves it back under the same "DATA_MODEL" key.
                        DataModel.LoginData loginData = Prefs.with(InAppPurchaseActivity.this).getObject("DATA_MODEL", DataModel.LoginData.class);
                        if (loginData != null) {
                            loginData.setPayment_status(responseDataModel.body().getData().getPayment_status());
                        }
                        Prefs.with(InAppPurchaseActivity.this).save("DATA_MODEL", loginData);
                        goToMainActivity();


                    } else {

                        new DialogPopup().alertPopup(InAppPurchaseActivity.this, getResources().getString(R.string.alert), responseDataModel.body().getMessage(), 0, 0);
                    }
                } else {
                    new DialogPopup().alertPopup(InAppPurchaseActivity.this, getResources().getString(R.string.str_popup_error), getResources().getString(R.string.str_server_error), 0, 0);
                }
                ProgressBarDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<PaymentDetailModel> call, Throwable t) {
                call.cancel();
                // Network failure closes the dialog with no popup.
                ProgressBarDialog.dismissProgressDialog();
            }
        });
    }


    /**
     * Finishing after starting WHActivity removes this screen from the back stack, so back from
     * there does not return here.
     */
    private void goToMainActivity() {
        Intent startIntent = new Intent(InAppPurchaseActivity.this, WHActivity.class);
        startActivity(startIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Asks the server to approve the chosen email before any purchase is started.
     */
    private void callApiPaymentEmail(final String email) {
        HashMap<String, String> params = new HashMap<String, String>();
        String androidId = Settings.Secure.getString(
                this.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        params.put("play_store_email", email);
        // A second progress dialog is requested here, and the callbacks dismiss it.
        ProgressBarDialog.showProgressBar(InAppPurchaseActivity.this, "");
        Call<ForgotPasswordModel> call = ApiClient.getClient(this).create(ApiInterface.class).paymentEmailApi(params);
        call.enqueue(new Callback<ForgotPasswordModel>() {
            @Override
            public void onResponse(Call<ForgotPasswordModel> call, Response<ForgotPasswordModel> responseModel) {
                Log.e("onResponse: ", String.valueOf(responseModel.body()));
                if (responseModel != null && responseModel.body() != null) {

                    if (responseModel.body().getStatus() == true) {
                        try {

                            // On approval, requests a buy intent for the fixed lifetime product of
                            // type "inapp", passing the email as developer payload so it comes
                            // back in the 1001 branch.
                            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                                    "bralelin.inightwaterharmonizer.lifetime", "inapp", email);
                            try {
                                // BUY_INTENT holds the store's purchase screen; launching it
                                // returns the result to onActivityResult with request code 1001.
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                        Integer.valueOf(0));
                            } catch (IntentSender.SendIntentException e1) {
                                e1.printStackTrace();
                            }
                        } catch (RemoteException re) {
                            re.printStackTrace();

                        } catch (NullPointerException e) {
                            // A null mService, a null bundle or a null pending intent throws here,
                            // and the user sees the already-purchased toast.
                            Toast.makeText(InAppPurchaseActivity.this, getResources().getString(R.string.product_already_purchased), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {

                        new DialogPopup().alertPopup(InAppPurchaseActivity.this, getResources().getString(R.string.alert), responseModel.body().getMessage(), 0, 0);

                    }
                } else {
                    new DialogPopup().alertPopup(InAppPurchaseActivity.this, getResources().getString(R.string.str_popup_error), getResources().getString(R.string.str_server_error), 0, 0);
                }
                // Runs after the purchase screen has been launched, so the dialog does not stay
                // over it.
                ProgressBarDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<ForgotPasswordModel> call, Throwable t) {
                call.cancel();
                ProgressBarDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * When GET_ACCOUNTS is missing it is requested and the picker opens later from
     * onRequestPermissionsResult; when already granted the picker opens now. Returns whether it
     * was granted at call time.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    MY_PERMISSIONS_GET_ACCOUNTS);
        } else {
            isGranted = true;
            chooseEmail();
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_GET_ACCOUNTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                    // Calling checkPermission again now finds the permission granted and opens the
                    // account picker, resuming the chain.
                    checkPermission();
                } else {
                    // A denial shows nothing; tapping the month button again repeats the request.
                    isGranted = false;
                }
            }
        }
    }

}
