package common;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

import bralelin.inightwaterharmonizer.BuildConfig;
import bralelin.inightwaterharmonizer.MyApplication;

/**
 * Static holder for both analytics clients. initTracker must run before eventFire, because the
 * loggers and mActivity stay null until then.
 */
public class AnalyticsEventsManagement {
	
	private static FirebaseAnalytics tracker;
	private static AppEventsLogger logger;
	private static WeakReference<Activity> mActivity;


	public static void initTracker(Activity activity) {
		initFacebookAnalytics(activity);
		initGoogleAnalytics(activity);
		// mActivity is stored for setCurrentScreen, which passes it with every event; it is held
		// weakly so that a finished activity is not kept in memory.
		mActivity = new WeakReference<>(activity);
	}

	/**
	 * Call when activity context is available
	 * 
	 * @param activity
	 */

	private static void initGoogleAnalytics(Activity activity) {
		// Obtain the shared Tracker instance.
		MyApplication application = (MyApplication) activity.getApplication();
		tracker = application.getDefaultTracker();
	}
	
	private static void initFacebookAnalytics(Activity activity) {
		AppEventsLogger.activateApp(activity);
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		logger = AppEventsLogger.newLogger(activity);
	}

	/**
	 * Call whenever the user navigates from one event to another
	 * 
	 * @param eventName
	 */


	public static void eventFire(final String eventName) {
		logUsingGoogleAnalytics(eventName);
		logFBEvent(eventName);
	}


	private static void logFBEvent(String eventName) {
		// Each call sends the event to Facebook twice: once bare and once with a VersionName
		// parameter.
		logger.logEvent(eventName);

		Bundle parameters = new Bundle();
		parameters.putString("VersionName", BuildConfig.VERSION_NAME);
		logger.logEvent(eventName, parameters);
	}

	private static void logUsingGoogleAnalytics(String eventName) {
			// The screen name drops every "Activity" substring, so "LoginActivity" becomes
			// "Login"; the full name is passed as the class override.
			tracker.setCurrentScreen(mActivity.get(), eventName.replace("Activity", ""), eventName);
			tracker.logEvent(eventName, new Bundle());
	}
}
