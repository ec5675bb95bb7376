/*
 * Drives the account screens under Robolectric against the test server. Each test starts a screen,
 * types into its fields and clicks, then checks the field errors, the next started screen, the
 * popup text or what Prefs holds. Calls to the server are finished with waitForReply before any
 * assertion on their results. Sign-up spans three screens that hand one SignupRequestModal on as
 * an Intent extra. A successful login or sign-up leaves IS_LOGGED_IN and DATA_MODEL stored.
 */
package bralelin.inightwaterharmonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import common.Prefs;
import model.DataModel;
import model.SignupRequestModal;

import org.junit.Test;

/** Welcome, the two sign-up steps, login and forgot password. */
public class AccountTest extends AppHost {

    /**
     * Static so that MainScreenTest can fill the login form with it too.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Returns the error shown on the field, or null when there is none. Calling toString on that
     * null fails the test if validation let the input through.
     */
    static CharSequence error(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void welcomeTakesANameToSignUpOrGoesToLogin() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        welcome.findViewById(R.id.btnNext).performClick();
        // An empty name is refused on the field itself, and no screen opens.
        assertEquals(welcome.getString(R.string.please_enter_name), error(welcome, R.id.edUserName).toString());
        assertNull(nextScreen(welcome));

        // The padded name is expected to arrive trimmed in the carried model.
        type(welcome, R.id.edUserName, "  Ann ");
        // The llNext layout is clicked here instead of btnNext, so both views are expected to
        // advance.
        welcome.findViewById(R.id.llNext).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SignupLevel1Activity.class, shadowOf(next).getIntentClass());
        assertEquals("Ann", ((SignupRequestModal) next.getSerializableExtra("SIGNUP_MODAL_DATA")).getUserName());

        // Each getNextStartedActivity call consumes one started intent, so the earlier sign-up
        // intent no longer shows here.
        welcome.findViewById(R.id.llExistingUser).performClick();
        assertEquals(LoginActivity.class, nextScreen(welcome));
    }

    @Test
    public void signUpStepOneChecksEmailAndPasswordThenCarriesTheModelOn() {
        SignupRequestModal modal = new SignupRequestModal();
        modal.setUserName("Ann");
        SignupLevel1Activity step1 = start(SignupLevel1Activity.class,
                new Intent(app, SignupLevel1Activity.class).putExtra("SIGNUP_MODAL_DATA", modal));
        // Both fields fail at once: "short" has 5 characters, fewer than 8, and the email has no
        // domain. One click shows both errors.
        type(step1, R.id.edEmail, "ann@");
        type(step1, R.id.edPassword, "short");
        step1.findViewById(R.id.btnNext).performClick();
        assertEquals(step1.getString(R.string.str_Please_enter_a_valid_email_address), error(step1, R.id.edEmail).toString());
        assertEquals(step1.getString(R.string.please_enter_at_least_8_characters), error(step1, R.id.edPassword).toString());
        assertNull(nextScreen(step1));

        // The spaces around the email are expected to be trimmed before it is carried on.
        type(step1, R.id.edEmail, " ann@mail.example ");
        type(step1, R.id.edPassword, "password1");
        step1.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(SignupLevel2Activity.class, shadowOf(next).getIntentClass());
        // The same model travels on, now holding all three fields.
        SignupRequestModal carried = (SignupRequestModal) next.getSerializableExtra("SIGNUP_MODAL_DATA");
        assertEquals("Ann", carried.getUserName());
        assertEquals("ann@mail.example", carried.getUserEmail());
        assertEquals("password1", carried.getUserPassword());
    }

    @Test
    public void signUpStepTwoCreatesTheAccountAndStoresTheSession() throws Exception {
        // The first sign-up for an email succeeds and stores the session with payment_status 1.
        SignupLevel2Activity signup = signUp("new@mail.example", "password1");
        assertEquals(WHActivity.class, nextScreen(signup));
        assertTrue(Prefs.with(app).getBoolean("IS_LOGGED_IN", false));
        DataModel.LoginData stored = Prefs.with(app).getObject("DATA_MODEL", DataModel.LoginData.class);
        assertEquals("new@mail.example", stored.getEmail());
        assertEquals(1, stored.getPayment_status());

        // A second sign-up with the same email opens no screen and shows the server's refusal text
        // in the popup.
        SignupLevel2Activity again = signUp("new@mail.example", "password1");
        assertNull(nextScreen(again));
        assertEquals("This email is already registered.", popupMessage());
    }

    @Test
    public void signUpOfflineShowsTheNoInternetPopup() throws Exception {
        // Every network is marked disconnected before the screen starts, so the popup shows the
        // app's own noInternet text.
        goOffline();
        SignupLevel2Activity signup = signUp("offline@mail.example", "password1");
        assertNull(nextScreen(signup));
        assertEquals(signup.getString(R.string.noInternet), popupMessage());
    }

    /**
     * Fills and submits the login form, then waits for any server reply before returning the
     * still-open screen.
     */
    LoginActivity logIn(String email, String password) throws InterruptedException {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edEnterMail, email);
        type(login, R.id.edEnterPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitForReply();
        return login;
    }

    @Test
    public void loginOpensTheMainScreenAndAWrongPasswordShowsTheServersMessage() throws Exception {
        register("login@mail.example", "password1");
        // Clearing Prefs drops the session that the sign-up stored, so the logins below start
        // without one.
        Prefs.with(app).removeAll();

        LoginActivity wrong = logIn("login@mail.example", "password2");
        assertNull(nextScreen(wrong));
        // For a wrong password the popup shows the server's own message.
        assertEquals("Invalid email or password.", popupMessage());

        LoginActivity login = logIn("login@mail.example", "password1");
        assertEquals(WHActivity.class, nextScreen(login));
        assertEquals("login@mail.example", Prefs.with(app).getObject("DATA_MODEL", DataModel.LoginData.class).getEmail());
    }

    @Test
    public void loginRoutesAnEndedTrialToPurchaseAndASuspendedUserToThePopup() throws Exception {
        register("trial@mail.example", "password1");
        // After a shift of 5 the trial is over, and login routes to InAppPurchaseActivity instead
        // of the main screen.
        backend.moveDateCreated("trial@mail.example", 5);
        assertEquals(InAppPurchaseActivity.class, nextScreen(logIn("trial@mail.example", "password1")));

        // The password is still right, but the suspension popup stops the login.
        backend.suspend("trial@mail.example");
        LoginActivity suspended = logIn("trial@mail.example", "password1");
        assertNull(nextScreen(suspended));
        assertEquals(suspended.getString(R.string.you_are_suspended_by_admin), popupMessage());
    }

    @Test
    public void loginChecksItsFieldsAndLinksToOtherScreens() throws Exception {
        // Both fields fail validation: the email has no @, and the password has 7 characters, one
        // short of 8.
        LoginActivity login = logIn("not-an-email", "1234567");
        assertEquals(login.getString(R.string.str_Please_enter_a_valid_email_address), error(login, R.id.edEnterMail).toString());
        assertEquals(login.getString(R.string.please_enter_at_least_8_characters), error(login, R.id.edEnterPassword).toString());
        assertNull(nextScreen(login));

        login.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals(ForgotPassword.class, nextScreen(login));
        login.findViewById(R.id.tvSignUp).performClick();
        assertEquals(WelcomeActivity.class, nextScreen(login));
        // Back opens the welcome screen and finishes the login screen.
        login.onBackPressed();
        assertEquals(WelcomeActivity.class, nextScreen(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsForARegisteredEmailOnly() throws Exception {
        register("forgot@mail.example", "password1");
        ForgotPassword forgot = start(ForgotPassword.class);
        forgot.findViewById(R.id.btnSendPassword).performClick();
        // An empty email is refused on the field before any request is made.
        assertEquals(forgot.getString(R.string.str_Please_enter_email_id), error(forgot, R.id.edEmail).toString());

        type(forgot, R.id.edEmail, "nobody@mail.example");
        forgot.findViewById(R.id.btnSendPassword).performClick();
        waitForReply();
        assertEquals("This email is not registered.", popupMessage());

        type(forgot, R.id.edEmail, "forgot@mail.example");
        forgot.findViewById(R.id.btnSendPassword).performClick();
        waitForReply();
        // On success the popup names the address, and the field is cleared.
        assertTrue(popupMessage().contains("forgot@mail.example"));
        assertEquals("", ((EditText) forgot.findViewById(R.id.edEmail)).getText().toString());
    }
}
