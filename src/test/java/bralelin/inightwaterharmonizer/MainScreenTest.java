/*
 * Drives the main screen: music playback, a countdown from 03:00 shown as minutes and seconds, the
 * play/stop button, the about menu and logout. The private fields count and mPlayer are reached by
 * reflection, so tests can jump the countdown and ask the player whether it plays. The timer ticks
 * on the main looper in real time, so nextTick sleeps and idles until the text changes. Logout and
 * the suspension popup are confirmed through the popup's btnOk, then the test waits for the
 * server.
 */
package bralelin.inightwaterharmonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import common.Prefs;
import model.DataModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, its about menu, logout and the suspended popup's support e-mail. */
public class MainScreenTest extends AppHost {

    /** The host's part: Robolectric's media player is told of the app's music. */
    @Before
    public void musicIsKnown() {
        // Robolectric's player is given media info for the raw music resource: a 3000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static String time(WHActivity main) {
        return ((TextView) main.findViewById(R.id.counttime)).getText().toString();
    }

    /** Runs the main looper until the timer's next tick shows (3 s at most). */
    static String nextTick(WHActivity main) throws InterruptedException {
        String before = time(main);
        // Runs up to 300 rounds of 10 ms and stops as soon as the text changes. If the timer never
        // ticks, it returns the old text after about 3 s.
        for (int i = 0; i < 300 && time(main).equals(before); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return time(main);
    }

    static void countFrom(WHActivity main, int seconds) {
        shadowOf(Looper.getMainLooper()).idle();
        // Sets the remaining seconds directly, and the next tick shows one less: 66 shows as
        // 01:05.
        ReflectionHelpers.setField(main, "count", seconds);
    }

    static boolean playing(WHActivity main) {
        return ((MediaPlayer) ReflectionHelpers.getField(main, "mPlayer")).isPlaying();
    }

    static int buttonImage(WHActivity main) {
        // Reads which drawable resource the button's background came from, to tell the play image
        // from the stop image.
        return shadowOf(main.findViewById(R.id.play_stopbut).getBackground()).getCreatedFromResId();
    }

    @Test
    public void mainScreenPlaysMusicAndCountsDownFromThreeMinutes() throws Exception {
        WHActivity main = start(WHActivity.class);
        // An alert shows at once with the str_place_liquid_on_screen text, while the music and
        // countdown start without waiting for it.
        assertEquals(app.getString(R.string.str_place_liquid_on_screen),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(playing(main));
        assertEquals("03:00", time(main));
        // One tick after start: 180 s minus 1 gives 02:59.
        assertEquals("02:59", nextTick(main));
    }

    @Test
    public void playStopStopsEverythingAndStartsAgainFromThreeMinutes() throws Exception {
        WHActivity main = start(WHActivity.class);
        nextTick(main);
        // Stop halts the music and switches the button to the play image.
        main.findViewById(R.id.play_stopbut).performClick();
        assertFalse(playing(main));
        assertEquals(R.drawable.play_button, buttonImage(main));

        main.findViewById(R.id.play_stopbut).performClick();
        // Play restarts from three minutes rather than resuming where it stopped.
        assertEquals("03:00", time(main));
        assertTrue(playing(main));
        assertEquals(R.drawable.stop_button, buttonImage(main));
        assertEquals("02:59", nextTick(main));
    }

    @Test
    public void timerShowsMinutesAndSecondsAndStopsAtZero() throws Exception {
        WHActivity main = start(WHActivity.class);
        countFrom(main, 66);
        assertEquals("01:05", nextTick(main));
        countFrom(main, 10);
        assertEquals("00:09", nextTick(main));
        countFrom(main, 1);
        // From 1 the count reaches zero: the display returns to 03:00, the music stops and the
        // play image is shown.
        assertEquals("03:00", nextTick(main));
        assertFalse(playing(main));
        assertEquals(R.drawable.play_button, buttonImage(main));
    }

    @Test
    public void aboutMenuOpensTheAboutScreen() {
        WHActivity main = start(WHActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class, nextScreen(main));
        // AboutActivity is started separately, because nextScreen gives only the intent's class
        // and the version text must be checked on a running screen.
        AboutActivity about = start(AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.tvAbout)).getText().toString().contains(BuildConfig.VERSION_NAME));
    }

    static void confirm() throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitForReply();
    }

    @Test
    public void logoutConfirmedEndsTheSessionAndReturnsToWelcome() throws Exception {
        register("leaver@mail.example", "password1");
        WHActivity main = start(WHActivity.class);
        main.findViewById(R.id.tvLogout).performClick();
        // Logout first asks for confirmation in the app's popup.
        assertEquals(app.getString(R.string.Do_you_really_want_to_logout_from_the_water_harmonizer_app), popupMessage());
        confirm();
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class, shadowOf(welcome).getIntentClass());
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so back does not return to the main
        // screen.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(Prefs.with(app).getBoolean("IS_LOGGED_IN", false));
        assertNull(Prefs.with(app).getObject("DATA_MODEL", DataModel.LoginData.class));
    }

    @Test
    public void logoutOfflineOrRefusedKeepsTheSession() throws Exception {
        register("stayer@mail.example", "password1");
        // A stale token makes the server refuse the logout with its authorization message.
        Prefs.with(app).save("DATA_MODEL", new Gson().fromJson(
                "{\"email\":\"stayer@mail.example\",\"token\":\"stale\"}", DataModel.LoginData.class));
        WHActivity main = start(WHActivity.class);
        main.findViewById(R.id.tvLogout).performClick();
        confirm();
        assertEquals("Authorization failed. Please login again.", popupMessage());

        goOffline();
        main.findViewById(R.id.tvLogout).performClick();
        confirm();
        assertEquals(app.getString(R.string.noInternet), popupMessage());
        assertNull(nextScreen(main));
        // Neither the refusal nor the offline case ends the session: IS_LOGGED_IN stays true and
        // no screen opens.
        assertTrue(Prefs.with(app).getBoolean("IS_LOGGED_IN", false));
    }

    @Test
    public void suspendedPopupSendsASupportEmailWithTheDeviceId() throws Exception {
        register("banned@mail.example", "password1");
        backend.suspend("banned@mail.example");
        LoginActivity login = start(LoginActivity.class);
        AccountTest.type(login, R.id.edEnterMail, "banned@mail.example");
        AccountTest.type(login, R.id.edEnterPassword, "password1");
        login.findViewById(R.id.btnLogin).performClick();
        waitForReply();
        // Pressing OK on the suspension popup starts the support email, which carries the device
        // id.
        confirm();
        Intent email = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(DEVICE_ID));
    }
}
