/*
 * Robolectric tests of InAppPurchaseActivity's buy flow against an UnpaidBillingService bound in
 * place of the Play Store. openPurchase creates that service in the shared billing field and
 * starts the screen. buyAs then clicks the monthly button and answers the account chooser with an
 * email. The tests feed the activity store results through onActivityResult with request code
 * 1001. They check the payment status stored in Prefs, the next screen, popups, and whether a buy
 * intent was ever launched. openPurchase must run before billing.completePurchase, which builds
 * its result from the last buy intent that service handed out.
 */
package bralelin.inightwaterharmonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.UnpaidBillingService;

import common.Prefs;
import common.ProgressBarDialog;
import model.DataModel;

import org.junit.Test;

public class PurchaseTest extends AppHost {

    /**
     * Replaced on every openPurchase, so completePurchase must be called on the instance bound to
     * the activity under test.
     */
    UnpaidBillingService billing;

    /** The Play Store's billing service is bound as a phone binds it; the user allowed GET_ACCOUNTS. */
    InAppPurchaseActivity openPurchase() {
        billing = new UnpaidBillingService(app);
        // Robolectric hands billing to a bindService call only when its intent equals this one, so
        // the action and package must match what the activity binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        return start(InAppPurchaseActivity.class);
    }

    static void buyAs(InAppPurchaseActivity purchase, String playStoreEmail) throws InterruptedException {
        purchase.findViewById(R.id.btnMonth).performClick();
        // The click starts an account chooser. Returning RESULT_OK with KEY_ACCOUNT_NAME plays the
        // user picking that Play Store account.
        Intent chooser = shadowOf(purchase).getNextStartedActivity();
        shadowOf(purchase).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, playStoreEmail));
        waitForReply();
    }

    int storedPaymentStatus() {
        return Prefs.with(app).getObject("DATA_MODEL", DataModel.LoginData.class).getPayment_status();
    }

    @Test
    public void buyingStartsTheStoreAndOnlyAPaidResultUnlocksTheApp() throws Exception {
        register("buyer@mail.example", "password1");
        // The Play Store account differs from the login email; only the account name picked in the
        // chooser is sent as the store email.
        shadowOf(AccountManager.get(app)).addAccount(new Account("buyer@gmail.example", "com.google"));
        InAppPurchaseActivity purchase = openPurchase();
        buyAs(purchase, "buyer@gmail.example");
        // 1001 is the request code the activity launches the store's purchase screen with, so the
        // results below must carry it to be handled.
        assertEquals(1001, shadowOf(purchase).getLastIntentSenderRequest().requestCode);
        assertEquals("com.android.vending.billing.PURCHASE", shadowOf(purchase).getNextStartedActivity().getAction());

        // A cancelled purchase must leave the status at 1 and open no screen.
        purchase.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        waitForReply();
        assertEquals(1, storedPaymentStatus());
        assertNull(nextScreen(purchase));

        // completePurchase returns a RESULT_OK intent with purchase JSON and a fresh token, which
        // should store status 2 and move on to WHActivity.
        purchase.onActivityResult(1001, Activity.RESULT_OK, billing.completePurchase());
        waitForReply();
        assertEquals(2, storedPaymentStatus());
        assertEquals(WHActivity.class, nextScreen(purchase));
    }

    @Test
    public void aPlayStoreEmailLinkedToAnotherUserIsRefused() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("shared@gmail.example", "com.google"));
        register("first@mail.example", "password1");
        InAppPurchaseActivity first = openPurchase();
        buyAs(first, "shared@gmail.example");
        first.onActivityResult(1001, Activity.RESULT_OK, billing.completePurchase());
        waitForReply();

        register("second@mail.example", "password1");
        InAppPurchaseActivity second = openPurchase();
        buyAs(second, "shared@gmail.example");
        assertEquals("This Play Store account is linked to another user.", popupMessage());
        // No intent sender request means the purchase screen never opened for the second user.
        assertNull(shadowOf(second).getLastIntentSenderRequest());
    }

    @Test
    public void withoutAGoogleAccountOrANetworkNothingIsBought() throws Exception {
        register("accountless@mail.example", "password1");
        InAppPurchaseActivity purchase = openPurchase();
        // No account was added to AccountManager here, so the picked email matches none and a
        // popup asks to check it.
        buyAs(purchase, "someone@gmail.example");
        assertEquals(app.getString(R.string.str_please_check_email), popupMessage());
        // The progress dialog must not be left open after the refusal.
        assertNull(ProgressBarDialog.dialog);

        // Offline, the click shows noInternet before any chooser or buy intent.
        goOffline();
        purchase.findViewById(R.id.btnMonth).performClick();
        assertEquals(app.getString(R.string.noInternet), popupMessage());
        assertNull(shadowOf(purchase).getLastIntentSenderRequest());
    }

    @Test
    public void supportPrivacyAndBackLinks() {
        InAppPurchaseActivity purchase = openPurchase();
        purchase.findViewById(R.id.llEmailSupport).performClick();
        // Support opens a chooser whose EXTRA_INTENT is the email; its body must carry the device
        // id.
        Intent email = shadowOf(purchase).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(DEVICE_ID));

        purchase.findViewById(R.id.tvPrivacy).performClick();
        Intent privacy = shadowOf(purchase).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.privacy_policy_url), privacy.getDataString());

        purchase.onBackPressed();
        assertEquals(app.getString(R.string.Do_you_really_want_to_logout_from_the_water_harmonizer_app), popupMessage());
    }
}
