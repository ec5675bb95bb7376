/*
 * Gates entry to WHActivity behind either a key activation or a server-checked free trial.
 * onCreate wires three buttons: activate sends the device id and typed key through
 * callApiActivate, continue asks for remaining trial days through callApiToCheckDays, and support
 * opens a mail chooser carrying the device id. onResume reads a marker from external storage on
 * the first run, then forwards an activated user to WHActivity or shows or hides the trial
 * controls from a locally counted five-day window. State is shared through Prefs keys such as
 * IS_ACTIVATED, CONTINUE_DAY and TRIAL_DAY, and both request buttons first require storage
 * permissions from checkPermission.
 */
package bralelin.inightwaterharmonizer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import common.AppConstants;
import common.Prefs;
import common.ProgressBarDialog;

import handlers.ServiceHandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import model.ActivationModel;
import model.FreeTrialModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rmn.androidscreenlibrary.ASSL;

public class ActivationActivity extends Activity {
    /**
     * The two request codes let onRequestPermissionsResult tell the read prompt from the write
     * prompt; they only need to differ from each other.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 103;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 104;
    /**
     * Set to the most recently created instance in onCreate; this class never resets it.
     */
    public static ActivationActivity instance;
    private static boolean shouldMove = true;
    private EditText edt_key;
    /**
     * Last outcome written by checkPermission or onRequestPermissionsResult; the click handlers
     * act on the return value of checkPermission, not on this field directly.
     */
    private boolean isGranted;
    private Button btn_continue, btn_support_act;
    private TextView txt_activate;
    private TextView txt_expire_date;
    private ProgressDialog dlg_progress;
    /**
     * Device ANDROID_ID read in onCreate and empty before that; it is sent as "uuid" in every
     * request and embedded in the support email body.
     */
    private String uuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        LinearLayout rl_act = findViewById(R.id.llLayout);
        new ASSL(this, rl_act, 1134, 720, false);
        uuid = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        instance = this;
        btn_support_act = findViewById(R.id.btn_support_act);
        txt_activate = findViewById(R.id.txt_activate);
        btn_continue = findViewById(R.id.btn_continue);
        txt_expire_date = findViewById(R.id.txt_expire_date);

        edt_key = findViewById(R.id.edt_key);
        edt_key.setText("");

        Button btn_activate = findViewById(R.id.btn_activate);
        btn_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPermission may raise a system prompt and return false, in which case this
                // tap does nothing and the user must tap again after granting.
                if (checkPermission()) {
                    // The trimmed key must be non-empty, so whitespace-only input shows the toast
                    // below instead of sending a request.
                    if (!(edt_key.getText().toString().trim().equals(""))) {
                        if (isInternetAvailable(ActivationActivity.this)) {
                            // Request body pairs the device id with the trimmed key; typing " ABC
                            // " sends key "ABC".
                            HashMap<String, String> keysList = new HashMap<>();
                            keysList.put("uuid", uuid);
                            keysList.put("key", edt_key.getText().toString().trim());
                            callApiActivate(keysList);
                        } else {
                            Toast.makeText(ActivationActivity.this, "Internet is not available at this moment. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActivationActivity.this, "Please enter Key to Activate", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btn_support_act.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prefills recipients, subject and a body holding the device id, then lets the
                // user pick a mail app through a chooser.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@apps.example", "activations@apps.example", "support@apps.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Insight Water Harmonizer Technical Support");
                // This later type replaces text/plain, so the chooser lists apps that handle
                // message/rfc822.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Email Content\n> Support Team\n> \n> My Insight water harmonizer needs to be verified. My UDID is \n" + uuid + "" +
                        "> Please reactivate my app\n> \n> Thank you");


                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        });

        // TRIAL_DAY holds the last day count the free-trial endpoint returned, stored as a string;
        // "5" is shown before any server answer, and onResume may overwrite this text with its own
        // local count.
        String strDay = Prefs.with(this).getString("TRIAL_DAY", "5");
        txt_expire_date.setText(strDay + " Day Free Trial");

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, the server decides whether the trial is still open; offline, the user
                // goes straight to WHActivity after the "no" marker is written, with no day check
                // at all.
                if (checkPermission()) {
                    if (isInternetAvailable(ActivationActivity.this)) {
                        HashMap<String, String> keysList = new HashMap<>();
                        keysList.put("uuid", uuid);
                        callApiToCheckDays(keysList);
                    } else {
                        // Writes the same "no" marker that onResume reads back while IS_FIRST_TIME
                        // is unset.
                        AppConstants.externalstorage(ActivationActivity.this, "no");
                        Intent i = new Intent(ActivationActivity.this, WHActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });
    }


    /**
     * Returns the Base64 text of a SHA digest over this package's first signing certificate and
     * logs it under "KeyHash:"; returns null when the package or the digest algorithm is not
     * found. The loop returns on its first pass, so only signatures[0] is hashed, and
     * Base64.DEFAULT ends the text with a newline.
     */
    public String checkSignatures() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "bralelin.inightwaterharmonizer",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                if (info.signatures.length > 0) {
                    Signature signature1 = info.signatures[0];
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature1.toByteArray());
                    final String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    Log.d("KeyHash:", currentSignature);
                    return currentSignature;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        String signature = checkSignatures();
        super.onResume();
        // Prompts for storage access on every resume; the result is ignored here, and the external
        // storage read below runs whether or not access was granted.
        checkPermission();

        // IS_FIRST_TIME is saved before the read, so the external marker is consulted only once
        // while the app's preferences persist: "yes" restores the activated state, "no" hides the
        // trial controls, and any other text shows them.
        if (!Prefs.with(this).getBoolean("IS_FIRST_TIME", false)) {
            Prefs.with(this).save("IS_FIRST_TIME", true);
            String strReadData = AppConstants.readexterbnalstorage();
            // Newlines are stripped and case is ignored, so a marker stored as "YES\n" still
            // counts as "yes".
            if (strReadData.replace("\n", "").equalsIgnoreCase("yes")) {
                Prefs.with(this).save("IS_BLOCKED", false);
                Prefs.with(this).save("IS_ACTIVATED", true);
                // Setting IS_ACTIVATED here means the check just below sends the user straight on
                // to WHActivity.
                Prefs.with(this).save("ACTIVATED_DAY", System.currentTimeMillis());
            } else if (strReadData.replace("\n", "").equalsIgnoreCase("no")) {
                txt_expire_date.setVisibility(View.GONE);
                btn_continue.setVisibility(View.GONE);
            } else {
                txt_expire_date.setVisibility(View.VISIBLE);
                btn_continue.setVisibility(View.VISIBLE);
            }
        }
        // Activated users never stay on this screen; finish() drops it from the back stack so Back
        // does not return here.
        if (Prefs.with(this).getBoolean("IS_ACTIVATED", false)) {
            Intent intent = new Intent(this, WHActivity.class);
            startActivity(intent);
            finish();
        } else {
            // CONTINUE_DAY is the time in milliseconds of the first resume without activation; 0
            // means unset, so that first visit only records the start and leaves visibility as it
            // was.
            long strTrialDay = Prefs.with(this).getLong("CONTINUE_DAY", 0L);
            if (strTrialDay <= 0) {
                Prefs.with(this).save("CONTINUE_DAY", System.currentTimeMillis());
            } else {
                long diff = System.currentTimeMillis() - Prefs.with(this).getLong("CONTINUE_DAY", 0L);
                // Days left are 5 minus whole elapsed days, truncated. Example: 2 days 23 hours
                // elapsed gives toDays 2 and t_days 3; at exactly 5 days t_days is 0 and the
                // button still shows; at 6 days it is -1 and the controls are hidden.
                long t_days = 5 - TimeUnit.MILLISECONDS.toDays(diff);
                if (t_days < 0) {
                    txt_expire_date.setVisibility(View.GONE);
                    btn_continue.setVisibility(View.GONE);
                } else {
                    // Replaces the server-based text set in onCreate with this local count.
                    txt_expire_date.setText(t_days + " Day Free Trial");
                    txt_expire_date.setVisibility(View.VISIBLE);
                    btn_continue.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true only when some network reported as WIFI or MOBILE is connected; other types
     * such as ethernet do not count. Each entry is checked inside its own try, so an exception on
     * one entry, for example from a null active network, is logged and the scan goes on.
     */
    public boolean isInternetAvailable(Context ctx) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
        NetworkInfo netInfo1 = conMgr.getActiveNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            try {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
                if (netInfo1.isAvailable()) {
                    netInfo1.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (haveConnectedWifi || haveConnectedMobile);
    }

    /**
     * Posts the uuid map to the checkDays endpoint asynchronously and shows the shared progress
     * dialog until a response or failure arrives. With status true it stores trial_days_left in
     * TRIAL_DAY and leaves for WHActivity only when the count is zero or more; with status false
     * it leaves for WHActivity anyway.
     */
    private void callApiToCheckDays(HashMap<String, String> map) {
        ProgressBarDialog.showProgressBar(ActivationActivity.this, "");
        Call<FreeTrialModel> call = ApiClient.getClient(ActivationActivity.this).create(ApiInterface.class).checkDays(map);
        call.enqueue(new Callback<FreeTrialModel>() {
            @Override
            public void onResponse(Call<FreeTrialModel> call, Response<FreeTrialModel> response) {
                Log.e("onResponse: ", response.body().toString());
                FreeTrialModel freeTrialModel = response.body();
                if (freeTrialModel.getStatus()) {
                    // The "no" marker is written whenever the server reports status true, whether
                    // or not trial days remain.
                    AppConstants.externalstorage(ActivationActivity.this, "no");
                    String strTrialDaysLeft = freeTrialModel.getData().getTrial_days_left();
                    Prefs.with(ActivationActivity.this).save("TRIAL_DAY", strTrialDaysLeft);
                    // Example: "3" shows "3 Day Free Trial" and opens WHActivity; "-1" hides the
                    // continue button and keeps the user here, leaving only activation.
                    if (Integer.parseInt(strTrialDaysLeft) < 0) {
                        txt_expire_date.setVisibility(View.GONE);
                        btn_continue.setVisibility(View.GONE);
                    } else {
                        txt_expire_date.setText(strTrialDaysLeft + " Day Free Trial");
                        txt_expire_date.setVisibility(View.VISIBLE);
                        btn_continue.setVisibility(View.VISIBLE);

                        // This activity is finished after starting WHActivity, so Back leaves the
                        // app instead of coming back here.
                        Intent i = new Intent(ActivationActivity.this, WHActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    String message = freeTrialModel.getMessage();
                    AppConstants.externalstorage(ActivationActivity.this, "no");
                    Intent i = new Intent(ActivationActivity.this, WHActivity.class);
                    startActivity(i);
                    finish();
                }
                // finish() only schedules teardown, so this dismiss still runs after either branch
                // navigates away.
                ProgressBarDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<FreeTrialModel> call, Throwable t) {
                // On failure only the dialog is closed; no message is shown and the user stays
                // here to retry.
                call.cancel();
                ProgressBarDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Posts uuid and key to the activateKey endpoint. With status true it writes the "yes" marker
     * and the IS_BLOCKED, IS_ACTIVATED and ACTIVATED_DAY prefs, shows the server message and opens
     * WHActivity; with status false it shows the server's message in a long toast and keeps the
     * user on this screen.
     */
    private void callApiActivate(HashMap<String, String> map) {
        ProgressBarDialog.showProgressBar(ActivationActivity.this, "");
        Call<ActivationModel> call = ApiClient.getClient(ActivationActivity.this).create(ApiInterface.class).activateKey(map);
        call.enqueue(new Callback<ActivationModel>() {
            @Override
            public void onResponse(Call<ActivationModel> call, Response<ActivationModel> response) {
                Log.e("onResponse: ", response.body().toString());
                ActivationModel activationModel = response.body();
                if (activationModel.getStatus()) {
                    // "yes" is the marker that onResume's first-run check turns back into an
                    // activated state.
                    AppConstants.externalstorage(ActivationActivity.this, "yes");
                    Prefs.with(ActivationActivity.this).save("IS_BLOCKED", false);
                    Prefs.with(ActivationActivity.this).save("IS_ACTIVATED", true);
                    Prefs.with(ActivationActivity.this).save("ACTIVATED_DAY", System.currentTimeMillis());
                    String message = activationModel.getMessage();
                    Toast.makeText(ActivationActivity.this, message, Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(ActivationActivity.this, WHActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    String message = activationModel.getMessage();
                    // The long toast gives the server's reason for refusing the key while the user
                    // stays here to edit it.
                    Toast.makeText(ActivationActivity.this, activationModel.getMessage(), Toast.LENGTH_LONG).show();
                }
                ProgressBarDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<ActivationModel> call, Throwable t) {
                call.cancel();
                ProgressBarDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Background-thread form of the activation request: posts {uuid, key} as JSON to
     * user/activate_app through ServiceHandler and applies the same success steps as
     * callApiActivate.
     */
    private class apiActivate extends AsyncTask<Void, Void, Void> {
        String strActivation = "";
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBarDialog.showProgressBar(ActivationActivity.this, "");
            // The key is read here on the UI thread, because doInBackground runs off the main
            // thread and must not touch views.
            strActivation = edt_key.getText().toString().trim();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                JSONObject sendJsonObject = new JSONObject();

                sendJsonObject.accumulate("uuid", uuid);
                sendJsonObject.accumulate("key", strActivation);
                String strSendJsonObject = sendJsonObject.toString();
                // ServiceHandler turns any exception into an empty string, which onPostExecute
                // reports as a server error.
                response = ServiceHandler.POSTwithHeaders(ApiClient.getBaseUrl() + "user/activate_app", strSendJsonObject, ActivationActivity.this);
                Log.d("Response: ", "> " + response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ProgressBarDialog.dismissProgressDialog();
            // A null or empty response shows the generic error toast; a status that is neither
            // "true" nor "false" leaves the screen unchanged.
            if (response != null && !response.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonAConstant = new JSONObject(response);
                    Log.e("json", "" + jsonAConstant);

                    // Android's getString turns a JSON boolean into "true" or "false", so both
                    // boolean and string status values match the checks below.
                    String status = jsonAConstant.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        AppConstants.externalstorage(ActivationActivity.this, "yes");
                        Prefs.with(ActivationActivity.this).save("IS_BLOCKED", false);
                        Prefs.with(ActivationActivity.this).save("IS_ACTIVATED", true);
                        Prefs.with(ActivationActivity.this).save("ACTIVATED_DAY", System.currentTimeMillis());
                        String message = jsonAConstant.getString("message");
                        Toast.makeText(ActivationActivity.this, message, Toast.LENGTH_SHORT).show();

                        Intent i = new Intent(ActivationActivity.this, WHActivity.class);
                        startActivity(i);
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        String message = jsonAConstant.getString("message");
                        Toast.makeText(ActivationActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ActivationActivity.this, "Server Error occurred. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Background-thread form of the free-trial check, posting {uuid} to user/free_trial. Unlike
     * callApiToCheckDays, an empty response also writes "no" and opens WHActivity after the error
     * toast.
     */
    private class apiCheckDays extends AsyncTask<Void, Void, Void> {
        String strEmail = "";
        String strActivation = "";
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBarDialog.showProgressBar(ActivationActivity.this, "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject sendJsonObject = new JSONObject();
                sendJsonObject.accumulate("uuid", uuid);
                String strSendJsonObject = sendJsonObject.toString();
                response = ServiceHandler.POSTwithHeaders(ApiClient.getBaseUrl() + "user/free_trial", strSendJsonObject, ActivationActivity.this);
                Log.d("Response: ", "> " + response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ProgressBarDialog.dismissProgressDialog();
            if (response != null && !response.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonAConstant = new JSONObject(response);
                    Log.e("json", "" + jsonAConstant);

                    String status = jsonAConstant.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        AppConstants.externalstorage(ActivationActivity.this, "no");
                        JSONObject object = jsonAConstant.getJSONObject("data");
                        String strTrialDaysLeft = object.getString("trial_days_left");
                        Prefs.with(ActivationActivity.this).save("TRIAL_DAY", strTrialDaysLeft);
                        // Same rule as the Retrofit path: a negative count hides the trial
                        // controls, and zero or more opens WHActivity.
                        if (Integer.parseInt(strTrialDaysLeft) < 0) {
                            txt_expire_date.setVisibility(View.GONE);
                            btn_continue.setVisibility(View.GONE);
                        } else {
                            txt_expire_date.setText(strTrialDaysLeft + " Day Free Trial");
                            txt_expire_date.setVisibility(View.VISIBLE);
                            btn_continue.setVisibility(View.VISIBLE);

                            Intent i = new Intent(ActivationActivity.this, WHActivity.class);
                            startActivity(i);
                            finish();
                        }
                    } else if (status.equalsIgnoreCase("false")) {
                        String message = jsonAConstant.getString("message");
                        AppConstants.externalstorage(ActivationActivity.this, "no");
                        Intent i = new Intent(ActivationActivity.this, WHActivity.class);
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ActivationActivity.this, "Server Error occurred. Please try again.", Toast.LENGTH_SHORT).show();
                AppConstants.externalstorage(ActivationActivity.this, "no");
                Intent i = new Intent(ActivationActivity.this, WHActivity.class);
                startActivity(i);
                finish();
            }


        }
    }

    /**
     * Asks for READ first and for WRITE only once READ is held, so each call raises at most one
     * system prompt. Returns true only when both are granted; while a prompt is pending it returns
     * false at once, because requestPermissions does not wait for the answer.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(ActivationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
            ActivityCompat.requestPermissions(ActivationActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            if (ContextCompat.checkSelfPermission(ActivationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                ActivityCompat.requestPermissions(ActivationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                isGranted = true;
            }
        }
        return isGranted;
    }

    /**
     * Records each prompt's outcome; after a grant, calling checkPermission again moves on to
     * request WRITE, or sets isGranted true once both are held. An empty grantResults array, from
     * a cancelled request, counts as a denial, and unknown request codes fall through the switch
     * with no effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                    checkPermission();
                } else {
                    isGranted = false;
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                    checkPermission();
                } else {
                    isGranted = false;
                }
                return;
            }
        }
    }
}
