package bralelin.inightwaterharmonizer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen, opened from the main screen's menu: the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tvAbout = findViewById(R.id.tvAbout);
        tvAbout.setText(getString(R.string.app_name) + "\nVersion " + BuildConfig.VERSION_NAME);
    }
}
