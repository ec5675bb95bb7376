/*
 * Tests the licence key screen under Robolectric. Before each test, the app's package gets a
 * signature and the storage permissions are granted, as they would be on a device. Results are
 * checked through toasts, the Prefs keys IS_ACTIVATED, TRIAL_DAY and CONTINUE_DAY, the marker that
 * AppConstants keeps in external storage, and the next screen opened. Calls to the server are
 * finished with waitForReply first.
 */
package bralelin.inightwaterharmonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import common.AppConstants;
import common.Prefs;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivationTest extends AppHost {

    /** The host's part: a signed package, and the storage permissions the user granted. */
    @Before
    public void signedAndPermitted() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[]{new Signature("0a0b0c")};
        // Re-installing the package entry makes the signature visible through the package manager.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aKeyIsSentToTheLicenceServerWhichRefusesIt() throws Exception {
        ActivationActivity activation = start(ActivationActivity.class);
        activation.findViewById(R.id.btn_activate).performClick();
        // An empty key is stopped with a toast before any request is made.
        assertEquals("Please enter Key to Activate", ShadowToast.getTextOfLatestToast());

        ((EditText) activation.findViewById(R.id.edt_key)).setText("ABCD-1234");
        activation.findViewById(R.id.btn_activate).performClick();
        waitForReply();
        // The server's refusal arrives as a toast, and the device is not marked activated.
        assertEquals("Invalid activation key.", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.with(app).getBoolean("IS_ACTIVATED", false));
        assertNull(nextScreen(activation));
    }

    @Test
    public void continueStartsTheServersFreeTrialUntilItIsOver() throws Exception {
        ActivationActivity activation = start(ActivationActivity.class);
        activation.findViewById(R.id.btn_continue).performClick();
        waitForReply();
        // Continue starts the server's free trial: "5" is stored under TRIAL_DAY and "no" is
        // written as the marker, which reads back with a trailing newline.
        assertEquals("5", Prefs.with(app).getString("TRIAL_DAY", ""));
        assertEquals("no\n", AppConstants.readexterbnalstorage());
        assertEquals(WHActivity.class, nextScreen(activation));

        // After the device's trial start moves by 6, the server reports the trial over: TRIAL_DAY
        // becomes "-1", continue is hidden and no screen opens.
        backend.moveFreeTrial(DEVICE_ID, 6);
        ActivationActivity over = start(ActivationActivity.class);
        over.findViewById(R.id.btn_continue).performClick();
        waitForReply();
        assertEquals("-1", Prefs.with(app).getString("TRIAL_DAY", ""));
        assertEquals(View.GONE, over.findViewById(R.id.btn_continue).getVisibility());
        assertNull(nextScreen(over));
    }

    @Test
    public void continueOfflineMarksTheDeviceAndOpensTheMainScreen() {
        goOffline();
        ActivationActivity activation = start(ActivationActivity.class);
        activation.findViewById(R.id.btn_continue).performClick();
        // Offline, the marker is still written and the main screen opens.
        assertEquals("no\n", AppConstants.readexterbnalstorage());
        assertEquals(WHActivity.class, nextScreen(activation));
    }

    @Test
    public void resumeReadsTheMarkerAndCountsTheTrialDays() {
        // CONTINUE_DAY holds the trial's start time in milliseconds. A start two days ago, against
        // the 5 trial days seen above, shows 3.
        Prefs.with(app).save("CONTINUE_DAY", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        ActivationActivity counting = start(ActivationActivity.class);
        assertEquals("3 Day Free Trial", ((TextView) counting.findViewById(R.id.txt_expire_date)).getText().toString());

        Prefs.with(app).removeAll();
        // With Prefs empty, a "no" marker alone is enough to hide continue.
        AppConstants.externalstorage(app, "no");
        ActivationActivity marked = start(ActivationActivity.class);
        assertEquals(View.GONE, marked.findViewById(R.id.btn_continue).getVisibility());

        Prefs.with(app).removeAll();
        // A "yes" marker alone sets IS_ACTIVATED while the screen starts, and the main screen
        // opens.
        AppConstants.externalstorage(app, "yes");
        ActivationActivity activated = start(ActivationActivity.class);
        assertTrue(Prefs.with(app).getBoolean("IS_ACTIVATED", false));
        assertEquals(WHActivity.class, nextScreen(activated));
    }

    @Test
    public void supportSendsAnEmailWithTheDeviceId() {
        ActivationActivity activation = start(ActivationActivity.class);
        activation.findViewById(R.id.btn_support_act).performClick();
        // The started intent wraps the email intent under EXTRA_INTENT, as a chooser does, so the
        // test reads the inner intent.
        Intent email = shadowOf(activation).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(DEVICE_ID));
    }
}
