package bralelin.inightwaterharmonizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import backend.BackendServer;
import common.ProgressBarDialog;
import model.SignupRequestModal;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import retrofit.ApiClient;

/**
 * What the phone does for the app under Robolectric: the backend stand-in on this machine, a fresh
 * process for each test (no Retrofit client or progress dialog left from the last one), a device
 * id, the normal permissions granted at install, networks that carry their type names, and the main looper run until a server reply has been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    static final String DEVICE_ID = "device-1";
    static BackendServer backend;
    Application app;

    @Before
    public void startHost() throws Exception {
        if (backend == null) {
            backend = new BackendServer(0);
            System.setProperty("api.base.url", backend.baseUrl());
        }
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
        ProgressBarDialog.dialog = null;
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // A phone answers Settings.System's android_id from Settings.Secure; Robolectric keeps them apart.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        for (NetworkInfo network : connectivity().getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName",
                    network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the progress dialog of a server call is gone (10 s at most). */
    static void waitForReply() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ProgressBarDialog.dialog == null || !ProgressBarDialog.dialog.isShowing()) return;
            Thread.sleep(10);
        }
    }

    static Class<?> nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    static String popupMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
    }

    void goOffline() {
        for (NetworkInfo network : connectivity().getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Signs a new user up through the app's second sign-up step; the session stays stored. */
    SignupLevel2Activity signUp(String email, String password) throws InterruptedException {
        SignupRequestModal modal = new SignupRequestModal();
        modal.setUserName("Ann");
        modal.setUserEmail(email);
        modal.setUserPassword(password);
        SignupLevel2Activity signup = start(SignupLevel2Activity.class,
                new Intent(app, SignupLevel2Activity.class).putExtra("SIGNUP_MODAL_DATA", modal));
        signup.findViewById(R.id.btnCreateAccount).performClick();
        waitForReply();
        return signup;
    }

    /** A signed-up user whose session is stored; the screens opened on the way are forgotten. */
    void register(String email, String password) throws InterruptedException {
        signUp(email, password);
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }
}
