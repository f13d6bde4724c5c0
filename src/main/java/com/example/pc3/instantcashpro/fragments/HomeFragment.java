/*
 * Shows the signed-in user's picture, name and mobile number from TinyDB, a top banner ad, and
 * balance figures fetched from the service. onViewCreated runs setupControls, which binds the
 * views and calls initGlobal. initGlobal fills the profile, requests the ad ids and builds the
 * banner; setupControls then requests the balance. Both replies arrive at one onResponse,
 * dispatched by URL: the adid reply stores the interstitial and banner ids in TinyDB for later ad
 * views, and the balance reply fills the four amount fields. Helpers also reset the daily tap
 * counter by date and prepare a reloading interstitial.
 */
package com.example.pc3.instantcashpro.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.utilities.Utilities;
import com.example.pc3.instantcashpro.ws.VolleyService;
import com.example.pc3.instantcashpro.ws.interfaces.VolleyResponseListener;
import com.example.pc3.instantcashpro.ws.models.Balance;
import com.example.pc3.instantcashpro.ws.models.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class HomeFragment extends Fragment implements VolleyResponseListener {

    private NativeExpressAdView adView1;
    private CircleImageView iv_DP;
    /**
     * The four amount fields are written only by setAllData.
     */
    private TextView tvMobileNum, tvName, txt_Withdrawal, txt_TapBal, txt_ViewBal;
    private TextView txt_CurrentBalance;
    private RelativeLayout topAdRelative;
    private FrameLayout frame2;
    private TinyDB tinyDB;
    /**
     * Created by prepareInterstitial from the stored interstitial id.
     */
    private InterstitialAd mInterstitialAd;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // onCreateView runs before onViewCreated, so TinyDB is ready when setupControls reads from
        // it.
        tinyDB = new TinyDB(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupControls(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupControls(View view) {
        iv_DP = view.findViewById(R.id.iv_DP);

        tvMobileNum = view.findViewById(R.id.tvMobileNum);
        tvName = view.findViewById(R.id.tvName);
        txt_Withdrawal = view.findViewById(R.id.txt_Withdrawal);
        txt_TapBal = view.findViewById(R.id.txt_TapBal);
        txt_ViewBal = view.findViewById(R.id.txt_ViewBal);
        txt_CurrentBalance = view.findViewById(R.id.txt_CurrentBalance);
        topAdRelative = view.findViewById(R.id.topAdRelative);
        frame2 = view.findViewById(R.id.frame2);

        initGlobal();

        callWsTogetBalance();
    }

    private void initGlobal() {
        // The stored PROFILE_DATA string is passed to Glide as the image source for the circular
        // picture.
        Glide.with(getActivity()).load(tinyDB.getString(AppConstants.PROFILE_DATA)).into(iv_DP);

        tvName.setText(tinyDB.getString(AppConstants.ANDRO_USER_NAME));
        tvMobileNum.setText(tinyDB.getString(AppConstants.ANDRO_USER_MOBILE));

        // The banner below is built from the banner id already stored. An id arriving in this
        // reply applies only to banners created afterwards, such as the next time this view is
        // built.
        callWsTogetAllIds();

        adView1 = new NativeExpressAdView(getActivity());
        if (Utilities.getDeviceWidth(getActivity()) >= 720) {
            adView1.setAdSize(AdSize.BANNER);
        } else {
            adView1.setAdSize(AdSize.BANNER);
        }
        adView1.setAdUnitId(tinyDB.getString(AppConstants.BANNER_ID));
        topAdRelative.addView(adView1);

        adView1.loadAd(new AdRequest.Builder().build());

        setupAdsListeners();
    }

    private void setupAdsListeners() {
        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view is disabled once an ad has loaded.
                adView1.setEnabled(false);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Every failure triggers another load request.
                adView1.loadAd(new AdRequest.Builder().build());
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                // Same 0→1→2→3 step as the history screen, sharing one counter, so clicks on
                // either screen add to one daily total capped at 3.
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

        // A disabled view that has a click listener still consumes touches, so taps on frame2 stop
        // there.
        frame2.setEnabled(false);

        frame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void callWsTogetAllIds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        VolleyService.PostMethod("https://api.example/service/adid", Response.class, params, this);
    }

    /**
     * Sends the same user_id and unique_id pair as the other requests, to the home endpoint.
     */
    private void callWsTogetAllHomeFeeds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        VolleyService.PostMethod("https://api.example/service/home", Response.class, params, this);
    }

    /**
     * The reply arrives in onResponse under the balance case and is shown through setAllData.
     */
    private void callWsTogetBalance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        VolleyService.PostMethod("https://api.example/service/balance", Response.class, params, this);
    }

    @Override
    public void onResponse(Object response, String url, boolean isSuccessful, VolleyError error) {
        // Each case string must exactly match the URL its request was posted to.
        switch (url) {
            case "https://api.example/service/adid":
                if (isSuccessful) {
                    if (response instanceof Response) {
                        Response res = (Response) response;
                        // Status "1" stores both ad ids. Any other status shows the server's
                        // message instead.
                        if (res.getStatus().equals("1")) {

                            tinyDB.putString(AppConstants.INTERSTITIAL_ID, res.getAds().getInterstrial_id());
                            tinyDB.putString(AppConstants.BANNER_ID, res.getAds().getBanner_id());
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
            case "https://api.example/service/balance":
                if (isSuccessful) {
                    if (response instanceof Response) {
                        Response res = (Response) response;
                        if (res.getStatus().equals("1")) {
                            // The returned Balance goes straight to setAllData to fill the amount
                            // fields.
                            Balance balance = res.getBalance();
                            setAllData(balance);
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

    private void setAllData(Balance balance) {
        // Each value is shown with a rupee prefix exactly as returned, e.g. a current balance of
        // "25" displays as "₹ 25".
        txt_CurrentBalance.setText("₹ " + balance.getCurrent_balance());
        txt_TapBal.setText("₹ " + balance.getClick());
        txt_Withdrawal.setText("₹ " + balance.getPaytm_withdrowal());
        txt_ViewBal.setText("₹ " + balance.getImpression());
    }

    private void setDateFunctionForTaps() {
        Calendar today = Calendar.getInstance();
        // Must match the format of the stored DATE_FOR_TAP, because both strings are passed to
        // getCountOfDays.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayDate = sdf.format(today.getTime());

        long diffInDays = Utilities.getCountOfDays(tinyDB.getString(AppConstants.DATE_FOR_TAP), todayDate);

        // Only a positive day count resets anything. A stored date from the day before gives 1, so
        // today is stored and the counter returns to 0. The same day gives 0 and leaves both
        // values as they are.
        if (diffInDays > 0) {
            tinyDB.putString(AppConstants.DATE_FOR_TAP, todayDate);
            tinyDB.putInt(AppConstants.TAP_RESTRICTION, 0);
        }
    }

    private void prepareInterstitial() {
        // Each call makes a new interstitial with the currently stored interstitial id.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(tinyDB.getString(AppConstants.INTERSTITIAL_ID));

        final AdRequest adRequest = new AdRequest.Builder().build();
        // The first load is started before the listener is attached.
        mInterstitialAd.loadAd(adRequest);

        // Set an AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading with the same request after each close keeps an ad ready for the next
                // showing.
                mInterstitialAd.loadAd(adRequest);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load is retried at once with the same request.
                mInterstitialAd.loadAd(adRequest);
                super.onAdFailedToLoad(i);
            }
        });

    }

}
