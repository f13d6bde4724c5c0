/*
 * Runs a timed "watch" task: it fetches ad unit ids from the server, shows two banner ads, counts
 * down a stored duration, then reports the finished task to the server. Control is a chain of
 * callbacks. onCreate posts the ad-id request, and its response calls initGlobal, which builds and
 * loads both ads. The bottom ad's first successful load starts the once-per-second counter on
 * mainHandler, and the counter's end posts the completion request. onResponse handles both
 * replies, picking the branch from the url, and isTaskCompleted decides which toast appears when
 * the user leaves.
 */
package com.example.pc3.instantcashpro.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.utilities.Utilities;
import com.example.pc3.instantcashpro.ws.VolleyService;
import com.example.pc3.instantcashpro.ws.interfaces.VolleyResponseListener;
import com.example.pc3.instantcashpro.ws.models.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.HashMap;

public class TimerTaskActivity extends AppCompatActivity implements VolleyResponseListener, Animation.AnimationListener{

    private TinyDB tinyDB;
    private LinearLayout linear_Timer;
    private FrameLayout frame1, frame2;
    private RelativeLayout topAdRelative, bottomAdRelative;
    private ProgressBar pb;
    private ImageView imageDog;
    /**
     * Seconds counted so far. It is only ever incremented and never reset, so a restarted counter
     * resumes from where it stopped.
     */
    private int progressStatus = 0;
    /**
     * Created on the main thread when the activity is built, so every runnable posted to it runs
     * on the UI thread.
     */
    private Handler mainHandler = new Handler();
    private Runnable runnable;
    private NativeExpressAdView adView1, adView2;
    /**
     * Placeholder ids that the ad-id response overwrites before initGlobal reads BANNER_ID.
     */
    private String NATIVE_ID = "123", BANNER_ID = "123";
    private Animation fadeInForConnection, fadeOutForConnecrtion;
    /**
     * Becomes true only after the server confirms the work request; onBackPressed reads it to
     * choose its toast.
     */
    private boolean isTaskCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_task);

        setupControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds views and loads the fade animations before the ad-id request is sent, because the
     * response path (initGlobal) uses linear_Timer and both animations.
     */
    private void setupControls() {
        getSupportActionBar().setTitle("Timer Task");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        tinyDB = new TinyDB(this);
        linear_Timer = findViewById(R.id.linear_Timer);
        topAdRelative = findViewById(R.id.topAdRelative);
        bottomAdRelative = findViewById(R.id.bottomAdRelative);
        frame1 = findViewById(R.id.frame1);
        frame2 = findViewById(R.id.frame2);
        pb = findViewById(R.id.pb);
        imageDog = findViewById(R.id.imageDog);
        fadeInForConnection = AnimationUtils.loadAnimation(this, R.anim.fade_in_for_connection);
        fadeOutForConnecrtion = AnimationUtils.loadAnimation(this, R.anim.fade_out_for_connection);
        // Everything after this point, including the ads, the timer and the completion call,
        // starts from the reply to this request.
        callWsTogetAllIds();
        pb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The timer area stays hidden until the bottom ad loads and makes it visible.
        linear_Timer.setVisibility(View.GONE);
    }

    private void setupAdsListeners() {
        adView1.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load is retried at once, and this repeats for as long as loading keeps
                // failing.
                adView1.loadAd(new AdRequest.Builder().build());
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                adView1.setEnabled(false);
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        adView2.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adView2.loadAd(new AdRequest.Builder().build());
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                adView2.setEnabled(false);
                // The bottom ad's successful load is the only trigger for showing the timer and
                // starting the count.
                pb.setVisibility(View.GONE);
                linear_Timer.setVisibility(View.VISIBLE);
                startCenterThread();
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        frame1.setEnabled(false);
        frame2.setEnabled(false);
        frame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        frame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Plays the animated GIF resource in imageDog using Glide.
        Glide.with(this).asGif().load(R.raw.dancing_anim).into(imageDog);
    }

    private void initGlobal() {
        // The fade-in and the fade-out restart each other in onAnimationEnd, so the listeners set
        // just below keep the timer area pulsing.
        fadeInForConnection.setRepeatMode(Animation.REVERSE);
        linear_Timer.startAnimation(fadeInForConnection);
        fadeInForConnection.setAnimationListener(this);
        fadeOutForConnecrtion.setAnimationListener(this);
        adView1 = new NativeExpressAdView(this);
        adView2 = new NativeExpressAdView(this);
        if (Utilities.getDeviceWidth(this) >= 720) {
            adView1.setAdSize(AdSize.BANNER);
            adView2.setAdSize(AdSize.BANNER);
        } else {
            adView1.setAdSize(AdSize.BANNER);
            adView2.setAdSize(AdSize.BANNER);
        }
        adView1.setAdUnitId(BANNER_ID);
        adView2.setAdUnitId(BANNER_ID);
        topAdRelative.addView(adView1);
        bottomAdRelative.addView(adView2);
        // Both ad views are already placed in their top and bottom containers before loading, and
        // the listeners are attached right after the load is requested.
        adView1.loadAd(new AdRequest.Builder().build());
        adView2.loadAd(new AdRequest.Builder().build());
        setupAdsListeners();
    }

    private void startCenterThread() {
        // Drops any pending tick so that a second onAdLoaded cannot run two counting chains side
        // by side.
        mainHandler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                // The stored TASK_TIMER is read as milliseconds and turned into whole seconds. For
                // example, "30000" gives 30 ticks of one second each, after the first 100 ms
                // delay.
                if (progressStatus < (Integer.parseInt(tinyDB.getString(AppConstants.TASK_TIMER)) / 1000)) {
                    progressStatus += 1;
                    mainHandler.postDelayed(runnable, 1000);
                } else {
                    // The runnable already runs on the main thread through mainHandler, so the
                    // request is simply sent from the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callWsToCompleteImpressionTask();
                        }
                    });
                }
            }
        };
        mainHandler.postDelayed(runnable, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed also cancels the tick, so the count stops whichever way the user
            // leaves.
            mainHandler.removeCallbacks(runnable);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving before the server confirms the task shows a failure toast.
        if (!isTaskCompleted)
            Utilities.showToast(this, "Task NOT Completed Successfully!");
        mainHandler.removeCallbacks(runnable);
        super.onBackPressed();
        // The slide transition is set after super.onBackPressed so that the exit uses it.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        finish();
    }

    private void callWsToCompleteImpressionTask() {
        HashMap<String, String> params = new HashMap<>();
        // The user id, unique id and referral are read from TinyDB; "task" is fixed at 1.
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        params.put("task", "1");
        params.put("referral", tinyDB.getString(AppConstants.ANDRO_USER_REFERRAL));
        VolleyService.PostMethod("https://cashapp.example/service/work", Response.class, params, this);
    }

    private void callWsTogetAllIds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        VolleyService.PostMethod("https://cashapp.example/service/adid", Response.class, params, this);
    }

    @Override
    public void onResponse(Object response, String url, boolean flag, VolleyError error) {
        // Chooses the handling by the url passed back with the response. A false flag and a reply
        // that is not a Response both lead to the same connection toast.
        switch (url) {
            case "https://cashapp.example/service/work":
                if (flag) {
                    if (response instanceof Response) {
                        Response res = (Response) response;
                        if (res.getStatus().equals("1")) {
                            isTaskCompleted = true;
                            Utilities.showToast(this, "Task Completed Successfully!");
                            // Clears the back stack and opens NewMainActivity, so this screen is
                            // not returned to after success.
                            Utilities.launchEntryIntentClearStack(this, NewMainActivity.class);
                        } else {
                            Utilities.showToast(this, res.getMessage());
                        }
                    } else {
                        Utilities.showToast(this, "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(this, "No internet connection! Please try again.");
                }
                break;
            case "https://cashapp.example/service/adid":
                if (flag) {
                    if (response instanceof Response) {
                        Response res = (Response) response;
                        if (res.getStatus().equals("1")) {
                            // The ids must be stored before initGlobal, which builds the ad views
                            // with BANNER_ID.
                            NATIVE_ID = res.getAds().getNative_id();
                            BANNER_ID = res.getAds().getBanner_id();
                            // Skips building the ads if the activity is already closing when the
                            // reply arrives.
                            if (!isFinishing())
                                initGlobal();
                        } else {
                            Utilities.showToast(this, res.getMessage());
                        }
                    } else {
                        Utilities.showToast(this, "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(this, "No internet connection! Please try again.");
                }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each fade starts the other when it ends, which gives a continuous pulse until the view
        // is torn down.
        if (animation == fadeInForConnection)
            linear_Timer.startAnimation(fadeOutForConnecrtion);
        else if (animation == fadeOutForConnecrtion)
            linear_Timer.startAnimation(fadeInForConnection);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
