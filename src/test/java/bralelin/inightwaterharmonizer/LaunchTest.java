/*
 * Tests where the splash screen sends the user. The helper launch starts the splash, advances the
 * main looper's clock by 3 seconds for its delay, waits for any server reply, and returns the
 * screen opened, or null when a popup stopped it. Online runs depend on what the server says about
 * the stored user. Offline runs depend only on the stored LoginData: its creation time, payment
 * status and activation flag.
 */
package bralelin.inightwaterharmonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import common.Prefs;
import model.DataModel;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import retrofit.ApiClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LaunchTest extends AppHost {

    Class<?> launch() throws InterruptedException {
        SplashActivityNew splash = start(SplashActivityNew.class);
        // idleFor advances Robolectric's clock, so the splash delay passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForReply();
        return nextScreen(splash);
    }

    @Test
    public void newUserIsSentToWelcomeAfterTheDelay() throws Exception {
        assertEquals(WelcomeActivity.class, launch());
    }

    @Test
    public void storedUserOnlineIsRoutedByTheServersTrialCount() throws Exception {
        register("online@mail.example", "password1");
        // Right after sign-up, the trial is running and the main screen opens.
        assertEquals(WHActivity.class, launch());
        backend.moveDateCreated("online@mail.example", 4);
        assertEquals(WHActivity.class, launch());
        backend.moveDateCreated("online@mail.example", 1);
        // Date shifts of 4 and then 1 are applied to the same account, and only after the second
        // does launch route to purchase.
        assertEquals(InAppPurchaseActivity.class, launch());
    }

    @Test
    public void serverRefusalsAtLaunchShowTheirPopups() throws Exception {
        register("refused@mail.example", "password1");
        backend.suspend("refused@mail.example");
        assertNull(launch());
        assertEquals(app.getString(R.string.you_are_suspended_by_admin), popupMessage());

        Gson gson = new Gson();
        // The server no longer accepts this token. Gson leaves every field other than email and
        // token at its default.
        Prefs.with(app).save("DATA_MODEL", gson.fromJson(
                "{\"email\":\"refused@mail.example\",\"token\":\"stale\"}", DataModel.LoginData.class));
        assertNull(launch());
        assertEquals("Authorization failed. Please login again.", popupMessage());

        Prefs.with(app).save("DATA_MODEL", gson.fromJson(
                "{\"email\":\"ghost@mail.example\",\"token\":\"stale\"}", DataModel.LoginData.class));
        // An email the server has no account for gets its own refusal message.
        assertNull(launch());
        assertEquals("User not found.", popupMessage());
    }

    @Test
    public void aStatusCheckThatCannotReachTheServerIsReported() throws Exception {
        register("dropped@mail.example", "password1");
        // The network drops: the client's server is a port nothing listens on.
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create()).build());
        assertNull(launch());
        assertEquals(app.getString(R.string.str_server_error), popupMessage());
    }

    Class<?> launchOffline(long createdAgoMillis, int paymentStatus, int isActivated) throws InterruptedException {
        DataModel.LoginData stored = new DataModel.LoginData();
        // The creation time is createdAgoMillis in the past, so a negative value puts it in the
        // future.
        stored.setDate_created(System.currentTimeMillis() - createdAgoMillis);
        stored.setPayment_status(paymentStatus);
        stored.setIs_activated(isActivated);
        Prefs.with(app).save("DATA_MODEL", stored);
        Prefs.with(app).save("IS_OFFLINE", false);
        return launch();
    }

    @Test
    public void storedUserOfflineFollowsTheFiveDayRule() throws Exception {
        goOffline();
        long day = TimeUnit.DAYS.toMillis(1);
        // One minute short of 5 days still opens the main screen. Exactly 5 days, or a creation
        // time 2 days ahead, goes to purchase. payment_status 2 opens the main screen even after
        // 30 days. is_activated 0 stops at the suspension popup.
        assertEquals(WHActivity.class, launchOffline(5 * day - 60_000, 1, 1));
        assertEquals(InAppPurchaseActivity.class, launchOffline(5 * day, 1, 1));
        assertEquals(InAppPurchaseActivity.class, launchOffline(-2 * day, 1, 1));
        assertEquals(WHActivity.class, launchOffline(30 * day, 2, 1));
        assertNull(launchOffline(0, 1, 0));
        assertEquals(app.getString(R.string.you_are_suspended_by_admin), popupMessage());
    }

    @Test
    public void anExpiredOfflineTrialKeepsToPurchaseUntilTheServerIsAsked() throws Exception {
        goOffline();
        // Once an offline launch has found the trial over, the next offline launch also goes to
        // purchase.
        launchOffline(TimeUnit.DAYS.toMillis(6), 1, 1);
        assertEquals(InAppPurchaseActivity.class, launch());
    }
}
