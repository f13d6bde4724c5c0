package com.example.pc3.instantcashpro.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.HashMap;

public class MakeTaskReadyActivity extends AppCompatActivity implements View.OnClickListener, VolleyResponseListener {

    private RelativeLayout topAdRelative, bottomAdRelative;
    private TextView tv_ClickTask, tv_AcceptChallenge;
    private TinyDB tinyDB;
    private CountDownTimer countDownTimer;
    private Boolean isAdClicked;
    private FrameLayout frameLock;
    private ProgressBar pb;
    private FrameLayout frame1, frame2;
    private NativeExpressAdView adView1, adView2;
    private AdRequest adRequest;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_task_ready);
        setupControls();
    }

    private void setupControls() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        tinyDB = new TinyDB(this);
        isAdClicked = false;
        topAdRelative = findViewById(R.id.topAdRelative);
        bottomAdRelative = findViewById(R.id.bottomAdRelative);
        frameLock = findViewById(R.id.frameLock);
        frame1 = findViewById(R.id.frame1);
        frame2 = findViewById(R.id.frame2);
        pb = findViewById(R.id.pb);
        tv_ClickTask = findViewById(R.id.tv_ClickTask);
        tv_AcceptChallenge = findViewById(R.id.tv_AcceptChallenge);
        initGlobal();
    }

    //baackpressbutton.....
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initGlobal() {
        pb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        if (tinyDB.getBoolean(AppConstants.IS_CLICK_TASK)) {
            tv_ClickTask.setText(getString(R.string.click_on_ad) + " : Yes");
        } else {
            tv_ClickTask.setText(getString(R.string.click_on_ad) + " : NO");
        }
        tv_AcceptChallenge.setOnClickListener(this);

        //building ad
        adView1 = new NativeExpressAdView(this);
        adView2 = new NativeExpressAdView(this);

        //setting up addSize
        if (Utilities.getDeviceWidth(this) >= 720) {
            adView1.setAdSize(AdSize.BANNER);
            adView2.setAdSize(AdSize.BANNER);
        } else {
            adView1.setAdSize(AdSize.BANNER);
            adView2.setAdSize(AdSize.BANNER);
        }

        //setting addUnitID
        adView1.setAdUnitId(tinyDB.getString(AppConstants.BANNER_ID));
        adView2.setAdUnitId(tinyDB.getString(AppConstants.BANNER_ID));
        topAdRelative.addView(adView1);
        bottomAdRelative.addView(adView2);
        adView1.loadAd(new AdRequest.Builder().build());
        adView2.loadAd(new AdRequest.Builder().build());

        //setting ad listeners
        setupAdsListeners();
    }

    private void setupAdsListeners() {
        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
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
                frameLock.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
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
            public void onClick(View view) {
            }
        });

        frame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        buildInterstitial(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_AcceptChallenge) {

            // is click task active
            if (tinyDB.getBoolean(AppConstants.IS_CLICK_TASK)) {

                if (tinyDB.getInt(AppConstants.TAP_RESTRICTION_FOR_TASKS) >= 15) {
                    onBackPressed();
                } else {
                    showInterstitial();
                }
            } else {
                Utilities.launchEntryIntent(this, TimerTaskActivity.class);
            }
        }
    }

    private void buildInterstitial(final boolean showAdd) {
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(tinyDB.getString(AppConstants.INTERSTITIAL_ID));
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showAdd) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                if (countDownTimer != null) {
                    doRequiredThingsAfterAdClosed();
                } else {
                    Utilities.showLongToast(MakeTaskReadyActivity.this, "Task NOT completed successfully! Please try again.");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (showAdd)
                    Toast.makeText(getApplicationContext(), "Task failed to load! Please try again later.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLeftApplication() {

                // start count down timer for click, shouldnt be more than 15
                tinyDB.putInt(AppConstants.TAP_RESTRICTION_FOR_TASKS, tinyDB.getInt(AppConstants.TAP_RESTRICTION_FOR_TASKS) + 1);
                startCountDownTimer_Click();
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            buildInterstitial(true);
        }
    }

    boolean isRunning = false;

    private void stopCountDownTimer() {
        countDownTimer.cancel();
        isRunning = false;
    }

    private void doRequiredThingsAfterAdClosed() {
        if (isAdClicked) {
            if (isRunning) {
                stopCountDownTimer();
                Utilities.showLongToast(this, "Task NOT completed successfully! Please try again.");
            } else {
                isAdClicked = false;
                stopCountDownTimer();
                callWSTo_CompleteClickTask("2");
            }
        } else {
            Utilities.showLongToast(this, "Task NOT completed successfully! Please try again.");
        }
    }

    private void callWSTo_CompleteClickTask(String task) {
        pb.setVisibility(View.VISIBLE);
        frameLock.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        params.put("task", task);
        params.put("referral", tinyDB.getString(AppConstants.ANDRO_USER_REFERRAL));
        VolleyService.PostMethod("https://backend.example/service/work", Response.class, params, MakeTaskReadyActivity.this);
    }

    @Override
    public void onResponse(Object object, String url, boolean isSuccess, VolleyError error) {
        switch (url) {
            case "https://backend.example/service/work":
                pb.setVisibility(View.GONE);
                frameLock.setVisibility(View.GONE);
                if (isSuccess) {
                    if (object instanceof Response) {
                        Response response = (Response) object;
                        if (response.getStatus().equals("1")) {
                            Utilities.launchEntryIntentClearStack(MakeTaskReadyActivity.this, NewMainActivity.class);
                            Utilities.showToast(MakeTaskReadyActivity.this, "Task Completed Successfully!");
                        } else {
                            Utilities.showToast(MakeTaskReadyActivity.this, response.getMessage());
                        }
                    } else {
                        doRequiredThingsAfterAdClosed();
                    }
                } else {
                    doRequiredThingsAfterAdClosed();
                }
                break;
        }
    }

    private void startCountDownTimer_Click() {
        countDownTimer = new CountDownTimer(Long.parseLong(tinyDB.getString(AppConstants.TASK_TIMER)), 1000) {
            public void onTick(long millisUntilFinished) {
                isRunning = true;
            }

            public void onFinish() {
                isRunning = false;
                isAdClicked = true;
                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(2000);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
}
