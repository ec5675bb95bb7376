/*
 * Main screen: on opening it starts a bundled music track, shows an instruction dialog, and begins
 * a 180-second countdown whose ticks are posted to the UI thread. The play/stop button toggles the
 * countdown, the music and the Renderer's animation together, and the timer tick does the same
 * stop when the count reaches zero, so isPlaying, count, mPlayer and timeCount are shared between
 * the button handler and the tick. It also offers an About menu entry and a logout popup.
 */
package bralelin.inightwaterharmonizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import common.AnalyticsEventsManagement;
import common.DialogPopup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity to bring all things together
 */
public class WHActivity extends Activity implements View.OnClickListener {

    /**
     * Main screen. Plays music, runs the renderer animation and counts down 3 minutes.
     * isPlaying is true while running.
     */
    AlertDialog dialog;
    private GLSurfaceView glView;
    private ImageButton play_stopButton;
    private boolean isPlaying;
    private TextView txtTime, tvLogout;
    /**
     * Seconds left in the countdown; it is reset to 180 whenever playback stops, whether by the
     * button or by reaching zero.
     */
    private int count;
    /**
     * Replaced by initTimer on each start; a cancelled Timer cannot be scheduled again, so every
     * restart needs a new one.
     */
    private Timer timeCount;
    private Bitmap image;
    private MediaPlayer mPlayer;
    Renderer renderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh);

        AnalyticsEventsManagement.initTracker(this);

        count = 180;
        isPlaying = true;
        mPlayer = MediaPlayer.create(WHActivity.this, R.raw.music);
        // Any exception from prepare is caught and printed, and start is still called on the same
        // player.
        try {
            mPlayer.prepare();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        mPlayer.start();


        AlertDialog.Builder builder = new AlertDialog.Builder(WHActivity.this);

        // The dialog only carries the instruction; its button just dismisses it, and being
        // cancelable it also closes with back.
        builder.setMessage(getResources().getString(R.string.str_place_liquid_on_screen));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        tvLogout = findViewById(R.id.tvLogout);
        txtTime = findViewById(R.id.counttime);
        play_stopButton = findViewById(R.id.play_stopbut);

        // init must run before any tap or tick reaches renderer, since both the button handler and
        // the timer call its animation methods.
        init();
        initTimer();
        glView = findViewById(R.id.glSurface);
        play_stopButton.setBackgroundResource(R.drawable.stop_button);
        setListeners();

        play_stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isPlaying picks the branch: true stops everything, false restarts music,
                // animation and countdown from three minutes.
                if (isPlaying) {

                    isPlaying = false;
                    // The displayed time keeps its last value on stop; the play branch below
                    // resets the text to 03:00.
                    count = 180;
                    renderer.stopAnimation();
                    play_stopButton.setBackgroundResource(R.drawable.play_button);
                    timeCount.cancel();
                    mPlayer.stop();

                } else {
                    isPlaying = true;
                    txtTime.setText("03:00");

                    play_stopButton.setBackgroundResource(R.drawable.stop_button);
                    renderer.startAnimation();
                    // A fresh player is created because a stopped MediaPlayer cannot start again
                    // without being prepared; the stopped one is released first.
                    mPlayer.release();
                    mPlayer = MediaPlayer.create(WHActivity.this, R.raw.music);
                    try {
                        mPlayer.prepare();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    mPlayer.start();
                    // The previous timer was cancelled in the stop branch or at zero, so only one
                    // timer ticks at a time.
                    initTimer();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from teardown are caught and printed so onDestroy completes without crashing.
        try {
            renderer.stopAnimation();
            mPlayer.stop();
            mPlayer.release();
            timeCount.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkForCrashesAndUpdate() {

    }

    private void setListeners() {
        tvLogout.setOnClickListener(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_wh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than menu_about return false so the framework's default handling applies.
        int id = item.getItemId();
        if (id == R.id.menu_about) {
            about();
            return true;
        }
        return false;
    }


    public void about() {
        Intent intentAbout = new Intent(this, AboutActivity.class);
        startActivity(intentAbout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns true when any listed network whose type name is WIFI or MOBILE, ignoring case,
     * reports connected; other types, such as ethernet, do not count.
     */
    public boolean isInternetAvailable(Context t) {
        String TYPE_WIFI = "WIFI";
        String TYPE_MOBILE = "MOBILE";
        ConnectivityManager connMgr = (ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
        NetworkInfo mActiveNetworkInfo = connMgr.getActiveNetworkInfo();
        boolean wificonnect = false, mobileconnect = false;
        for (NetworkInfo ni : netInfo) {
            // An exception from one entry is caught inside the loop, so the scan moves on to the
            // next network.
            try {
                if (ni.getTypeName().equalsIgnoreCase(TYPE_WIFI))
                    if (ni.isConnected())
                        wificonnect = true;
                if (ni.getTypeName().equalsIgnoreCase(TYPE_MOBILE))
                    if (ni.isConnected())
                        mobileconnect = true;
                if (mActiveNetworkInfo.isAvailable())
                    mActiveNetworkInfo.isConnected();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if ((wificonnect == true || mobileconnect == true)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEventsManagement.eventFire(getClass().getSimpleName());

    }


    void init() {
        renderer = new Renderer(this, true);
    }


    /**
     * Ticks every 1000 ms after a first 1000 ms delay on the Timer's own thread; each tick hops to
     * the UI thread with runOnUiThread so count and the views are touched only there.
     */
    void initTimer() {

        timeCount = new Timer();
        timeCount.scheduleAtFixedRate(new TimerTask() {
                                          @Override
                                          public void run() {
                                              runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      count -= 1;
                                                      // On reaching zero the stop mirrors the button's
                                                      // stop branch, and count is reset before formatting,
                                                      // so the display then reads 03:00.
                                                      if (count == 0) {
                                                          isPlaying = false;
                                                          count = 180;
                                                          renderer.stopAnimation();
                                                          play_stopButton.setBackgroundResource(R.drawable.play_button);
                                                          mPlayer.stop();
                                                          timeCount.cancel();
                                                      }
                                                      // Minutes and seconds are zero-padded to two digits:
                                                      // count 125 gives 2 and 5, shown as 02:05; counts of
                                                      // 600 or more take the unpadded-minutes branch.
                                                      if (count / 60 < 10) {
                                                          if (count % 60 < 10)
                                                              txtTime.setText("0" + count / 60 + ":0" + count % 60);
                                                          else
                                                              txtTime.setText("0" + count / 60 + ":" + count % 60);
                                                      } else {
                                                          if (count % 60 < 10)
                                                              txtTime.setText(count / 60 + ":0" + count % 60);
                                                          else
                                                              txtTime.setText(count / 60 + ":" + count % 60);
                                                      }
                                                  }
                                              });
                                          }
                                      },
                1000, 1000);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This activity does no logout work itself; it only shows the confirmation popup.
            case R.id.tvLogout:
                new DialogPopup().alertPopup1(WHActivity.this, getString(R.string.logout),
                        getString(R.string.Do_you_really_want_to_logout_from_the_water_harmonizer_app), 22, 1);
                break;
            default:
                break;
        }
    }
}
