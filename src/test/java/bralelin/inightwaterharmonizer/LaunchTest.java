package bralelin.inightwaterharmonizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

public class LaunchTest extends AppHost {

    @Test
    public void newUserIsSentToWelcomeAfterTheDelay() {
        SplashActivityNew splash = start(SplashActivityNew.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(WelcomeActivity.class, nextScreen(splash));
    }
}
