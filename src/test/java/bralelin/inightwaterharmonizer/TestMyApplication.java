package bralelin.inightwaterharmonizer;

import com.facebook.FacebookSdk;

/**
 * The host's part that Robolectric skips: a phone starts FacebookInitProvider, which initialises
 * the Facebook SDK before any screen runs.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
    }
}
