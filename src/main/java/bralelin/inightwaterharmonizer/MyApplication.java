/*
 * Application subclass that installs MultiDex when the base context attaches and hands out one
 * lazily created FirebaseAnalytics instance.
 */
package bralelin.inightwaterharmonizer;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApplication extends Application {

    private FirebaseAnalytics mTracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Synchronized so that concurrent first calls create the tracker only once.
     */
    synchronized public FirebaseAnalytics getDefaultTracker() {
        if (mTracker == null) {
            mTracker = FirebaseAnalytics.getInstance(this);
        }
        return mTracker;
    }
}
