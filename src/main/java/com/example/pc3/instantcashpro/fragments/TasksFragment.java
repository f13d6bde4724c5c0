package com.example.pc3.instantcashpro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.adapter.ChallengeAdp;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.utilities.Utilities;
import com.example.pc3.instantcashpro.ws.VolleyService;
import com.example.pc3.instantcashpro.ws.interfaces.VolleyResponseListener;
import com.example.pc3.instantcashpro.ws.models.Challenge;
import com.example.pc3.instantcashpro.ws.models.Response;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class TasksFragment extends Fragment implements VolleyResponseListener, View.OnClickListener {

    private TinyDB tinyDB;
    private RecyclerView rv_Challenge;
    private ProgressBar pb;
    private ChallengeAdp adp;
    private int unlockPOS;
    boolean isRunning = false;

    boolean isCLICKED = false;
    private InterstitialAd mInterstitialAd;
    private CountDownTimer countDownTimer;
    private AdRequest adRequest;
    private NativeExpressAdView adView1;
    private FrameLayout frame2;
    private String INTERSTITIAL_ID="123",BANNER_ID="123";
    private String cureentTask = "5";
    private long timeCountInMilliSeconds = 20 * 1000;

    public TasksFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tasks, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupControls(view);
        callWsTogetAllIds();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initGlobal() {
        callWSToGetUserTask();
        mInterstitialAd.setAdUnitId(INTERSTITIAL_ID);
        adRequest = new AdRequest.Builder()
                .build();
        adView1 = new NativeExpressAdView(getActivity());
        if (Utilities.getDeviceWidth(getActivity()) >= 720) {
            adView1.setAdSize(AdSize.LARGE_BANNER);
        } else
            adView1.setAdSize(AdSize.BANNER);
        adView1.setAdUnitId(BANNER_ID);
        frame2.addView(adView1);
        adView1.loadAd(new AdRequest.Builder()
                .build());
        setupAdsListeners();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy");
        format1.format(calendar.getTime());
    }

    private void setupAdsListeners() {
        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView1.setEnabled(false);
                super.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                int tap = tinyDB.getInt(AppConstants.TAP_RESTRICTION);
                if (tap == 0) {
                    tinyDB.putInt(AppConstants.TAP_RESTRICTION, 1);
                } else if (tap == 1) {
                    tinyDB.putInt(AppConstants.TAP_RESTRICTION, 2);
                } else if (tap == 2) {
                    tinyDB.putInt(AppConstants.TAP_RESTRICTION, 3);
                }
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        if (tinyDB.getInt(AppConstants.TAP_RESTRICTION) >= 2) {
            frame2.setEnabled(false);
            frame2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    private void showInterstitial() {
        // Show the ad only if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onResume() {
        if (adView1 != null)
            setupAdsListeners();
        super.onResume();
    }

    private void setupControls(View view) {
        tinyDB = new TinyDB(getActivity());
        rv_Challenge = view.findViewById(R.id.rv_Challenge);
        frame2 = view.findViewById(R.id.frame2);
        pb = view.findViewById(R.id.pb);
        mInterstitialAd = new InterstitialAd(getActivity());
        pb.setVisibility(View.INVISIBLE);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        rv_Challenge.setLayoutManager(layoutManager);
    }

    private static final String GET_TASK_SERVICE_URL = "https://backend.example/service/challenge";

    public void callWSToGetUserTask() {
        pb.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        VolleyService.PostMethod(GET_TASK_SERVICE_URL, Challenge.class, params, this);
    }

    private static final String COMPLETE_TASK_URL = "https://backend.example/service/work";

    @Override
    public void onResponse(Object response, String url, boolean flag, VolleyError error) {
        switch (url) {
            case GET_TASK_SERVICE_URL:
                pb.setVisibility(View.INVISIBLE);
                if (flag) {
                    if (response instanceof Challenge) {
                        Challenge challenge = (Challenge) response;
                        if (challenge.getStatus().equals("1")) {
                            setAllData(challenge);
                        } else {
                            Utilities.showToast(getActivity(), challenge.getMessage());
                        }
                    } else {
                        Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                }
                break;
            case COMPLETE_TASK_URL:
                pb.setVisibility(View.INVISIBLE);
                if (flag) {
                    if (response instanceof Response) {
                        Response res = (Response) response;
                        if (res.getStatus().equals("1")) {
                            Utilities.showToast(getActivity(), "Task Completed Successfully!");
                        } else {
                            Utilities.showToast(getActivity(), res.getMessage());
                        }
                    } else {
                        Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                }
                break;
            case GET_ALL_IDs_URL:
                if (flag) {
                    if (response instanceof Response) {
                        Response res = (Response) response;
                        if (res.getStatus().equals("1")) {
                            INTERSTITIAL_ID=res.getAds().getInterstrial_id();
                            BANNER_ID=res.getAds().getBanner_id();
                            initGlobal();
                        } else {
                            Utilities.showToast(getActivity(), res.getMessage());
                        }
                    } else {
                        Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                }
                break;
        }
    }

    private void setAllData(Challenge response) {
        tinyDB.putString(AppConstants.TASK_TIMER, response.getTimer());
        unlockPOS = Integer.parseInt(response.getTask());
        adp = new ChallengeAdp(getActivity(), unlockPOS);
        rv_Challenge.setAdapter(adp);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 0:

                break;
        }
    }


    private void setInterstitialData() {
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }

            @Override
            public void onAdClosed() {
                if (countDownTimer != null) {
                    doRequiredThingsAfterAdClosed();
                } else {
                    Utilities.showLongToast(getActivity(), "Task NOT completed successfully! Please try again.");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(FacebookSdk.getApplicationContext(), "Task failed to load! Please try again later.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLeftApplication() {
                startCountDownTimer_Click();
                isCLICKED = true;
            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    private void doRequiredThingsAfterAdClosed() {
        if (isCLICKED) {
            if (isRunning) {
                stopCountDownTimer();
                Utilities.showLongToast(getActivity(), "Task NOT completed successfully! Please try again.");
            } else {
                isCLICKED = false;
                stopCountDownTimer();
                callWSTo_CompleteClickTask();
            }
        } else {
            Utilities.showLongToast(getActivity(), "Task NOT completed successfully! Please try again.");
        }
    }


    private void stopCountDownTimer() {
        countDownTimer.cancel();
        isRunning = false;
    }

    private void startCountDownTimer_Click() {
        countDownTimer = new CountDownTimer(Long.parseLong(tinyDB.getString(AppConstants.TASK_TIMER)), 1000) {
            public void onTick(long millisUntilFinished) {
                isRunning = true;
            }

            public void onFinish() {
                isRunning = false;
                Vibrator v = (Vibrator) FacebookSdk.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(2000);
            }
        }.start();
        countDownTimer.start();
    }

    private void callWSTo_CompleteClickTask() {
        pb.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        params.put("task", "2");
        params.put("referral", tinyDB.getString(AppConstants.ANDRO_USER_REFERRAL));
        VolleyService.PostMethod(COMPLETE_TASK_URL, Response.class, params, this);
    }


    private static final String GET_ALL_IDs_URL = "https://backend.example/service/adid";

    private void callWsTogetAllIds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        VolleyService.PostMethod(GET_ALL_IDs_URL, Response.class, params, this);
    }
}
