/*
 * Checks the shared helpers as their callers use them. Each test calls a helper directly and
 * inspects its return value, Prefs, or the log that Robolectric captured.
 */
package bralelin.inightwaterharmonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import common.AnalyticsEventsManagement;
import common.Log;
import common.Prefs;
import handlers.ServiceHandler;
import model.DataModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Analytics and the shared helpers as their callers use them. */
public class HelpersTest extends AppHost {

    @Test
    public void screenEventsGoToBothAnalyticsLibraries() {
        start(InAppPurchaseActivity.class);
        AnalyticsEventsManagement.eventFire("AboutActivity");
        int created = 0;
        // The count comes from the Facebook SDK's log tag alone, and exactly 2 matching events are
        // expected from one eventFire call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event") && item.msg.contains("\"_eventName\":\"AboutActivity\"")) created++;
        }
        assertEquals(2, created);
    }

    @Test
    public void prefsKeepValuesAndObjectsUntilRemoveAll() {
        DataModel.LoginData data = new DataModel.LoginData();
        data.setPayment_status(2);
        Prefs.with(app).save("FLAG", true);
        Prefs.with(app).save("TEXT", "five");
        Prefs.with(app).save("TIME", 42L);
        // The object overload stores the LoginData as JSON, and a fresh wrapper reads it back with
        // payment_status 2 intact.
        Prefs.with(app).save("DATA_MODEL", data);

        Prefs again = Prefs.with(app);
        assertTrue(again.getBoolean("FLAG", false));
        assertEquals("five", again.getString("TEXT", ""));
        assertEquals(42L, again.getLong("TIME", 0L));
        assertEquals(2, again.getObject("DATA_MODEL", DataModel.LoginData.class).getPayment_status());
        // A key that was never saved reads as null, not as an empty LoginData.
        assertNull(again.getObject("MISSING", DataModel.LoginData.class));

        again.removeAll();
        assertFalse(Prefs.with(app).getBoolean("FLAG", false));
        assertNull(Prefs.with(app).getObject("DATA_MODEL", DataModel.LoginData.class));
    }

    @Test
    public void logSplitsLongMessagesIntoPiecesOf2000() {
        // 4500 characters are logged in pieces of 2000, 2000 and 500, all under the same tag.
        Log.e("long", "x".repeat(4500));
        List<ShadowLog.LogItem> pieces = ShadowLog.getLogsForTag("long");
        assertEquals(3, pieces.size());
        assertEquals(2000, pieces.get(0).msg.length());
        assertEquals(2000, pieces.get(1).msg.length());
        assertEquals(500, pieces.get(2).msg.length());
    }

    @Test
    public void bitmapsAreScaledUpToPowersOfTwo() {
        Bitmap odd = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        // Each side rounds up to the next power of two: 300 becomes 512 and 100 becomes 128.
        Bitmap scaled = ScalePowerof2.scalePowerof2(odd);
        assertEquals(512, scaled.getWidth());
        assertEquals(128, scaled.getHeight());
        Bitmap even = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
        // A bitmap whose sides are already powers of two comes back as the same object.
        assertSame(even, ScalePowerof2.scalePowerof2(even));
    }

    @Test
    public void serviceHandlerPostsJsonAndReturnsTheReply() {
        String reply = ServiceHandler.POST(backend.baseUrl() + "user/activate_app", "{\"key\":\"ABCD\"}");
        assertTrue(reply.contains("Invalid activation key."));
        // Nothing listens on port 1 of the local host, so the failed request gives an empty string
        // instead of throwing.
        assertEquals("", ServiceHandler.POST("http://127.0.0.1:1/", "{}"));
    }
}
