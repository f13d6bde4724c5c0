/*
 * Shows the user's notifications in a vertical list fetched by a POST to the backend, with a
 * banner ad at the bottom and an interstitial ad that is loaded once the fetch has answered.
 * onCreateView builds the TinyDB store, setupControls finds the views and prepares the
 * interstitial with its shared AdRequest, then initGlobal binds the adapter to
 * notificationArrayLis, sends the request and adds the banner. The answer comes back through
 * onResponse, which refills the same list object the adapter already holds, so the adapter is
 * never replaced. The stored TAP_RESTRICTION counter is advanced each time the banner takes the
 * user out of the app.
 */
package com.example.pc3.instantcashpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.adapter.NotificationAdapter;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.utilities.Utilities;
import com.example.pc3.instantcashpro.ws.VolleyService;
import com.example.pc3.instantcashpro.ws.interfaces.VolleyResponseListener;
import com.example.pc3.instantcashpro.ws.models.Notification;
import com.example.pc3.instantcashpro.ws.models.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationFragment extends Fragment implements VolleyResponseListener {
    ProgressBar pb;
    TinyDB tinyDB;
    private RecyclerView rv_Notifications;
    private NotificationAdapter adp;
    /**
     * Created once and handed to the adapter in initGlobal; onResponse clears and refills it in
     * place, so assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<Notification> notificationArrayLis = new ArrayList<>();
    private ImageView txt_NoData;
    private InterstitialAd mInterstitialAd;
    private NativeExpressAdView adView1;
    private AdRequest adRequest;
    private RelativeLayout bottomAdRelative;
    private FrameLayout frame2;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // Built before setupControls because setupControls reads the interstitial unit id from it.
        tinyDB = new TinyDB(getActivity());
        setupControls(view);
        // Must run after setupControls, which finds every view that initGlobal touches.
        initGlobal();
        return view;
    }

    private void setupControls(View view) {
        pb = view.findViewById(R.id.pb);
        rv_Notifications = view.findViewById(R.id.rv_Notifications);
        txt_NoData = view.findViewById(R.id.txt_NoData);
        frame2 = view.findViewById(R.id.frame2);
        bottomAdRelative = view.findViewById(R.id.bottomAdRelative);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_Notifications.setLayoutManager(layoutManager);
        mInterstitialAd = new InterstitialAd(getActivity());
        // The unit id comes from the stored value and has to be set before the first loadAd call.
        mInterstitialAd.setAdUnitId(tinyDB.getString(AppConstants.INTERSTITIAL_ID));
        // This single request object is reused for every interstitial load in this fragment.
        adRequest = new AdRequest.Builder().build();
    }

    private void initGlobal() {
        // Only the spinner is visible until onResponse decides between the list and the empty
        // image.
        pb.setVisibility(View.VISIBLE);
        txt_NoData.setVisibility(View.GONE);
        rv_Notifications.setVisibility(View.GONE);
        // The adapter is bound before the request goes out, so the notifyDataSetChanged in
        // onResponse always has an adapter to update.
        adp = new NotificationAdapter(getActivity(), notificationArrayLis);
        rv_Notifications.setAdapter(adp);
        callWsTogetAllNotification();
        adView1 = new NativeExpressAdView(getActivity());
        adView1.setAdSize(AdSize.BANNER);
        adView1.setAdUnitId(tinyDB.getString(AppConstants.BANNER_ID));
        bottomAdRelative.addView(adView1);
        adView1.loadAd(new AdRequest.Builder().build());
        setupAdsListeners();
        // On a failed load the interstitial asks again at once with the same request, so retries
        // keep going for as long as loads fail.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mInterstitialAd.loadAd(adRequest);
            }


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        // adView1 is only set in initGlobal; the check skips re-registering the banner listener
        // when it does not exist yet.
        if (adView1 != null) {
            setupAdsListeners();
        }
        super.onResume();
    }

    private void setupAdsListeners() {
        // A failed banner load retries with a fresh request, a loaded banner is disabled, and
        // leaving the app through it advances the tap counter.
        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                adView1.loadAd(new AdRequest.Builder().build());
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded() {
                adView1.setEnabled(false);
                super.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                // The counter moves one step per exit through the ad, 0 to 1 to 2 to 3; a stored 1
                // becomes 2, while 3 or any other value matches no case and stays as it is.
                switch (tinyDB.getInt(AppConstants.TAP_RESTRICTION)) {
                    case 0:
                        tinyDB.putInt(AppConstants.TAP_RESTRICTION, 1);
                        break;

                    case 1:
                        tinyDB.putInt(AppConstants.TAP_RESTRICTION, 2);
                        break;

                    case 2:
                        tinyDB.putInt(AppConstants.TAP_RESTRICTION, 3);
                        break;
                }
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        frame2.setEnabled(false);
        // Swallow clicks on the ad frame
        frame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void callWsTogetAllNotification() {
        HashMap<String, String> map = new HashMap<>();
        // The stored integer id is sent as its decimal string, the unique id as the stored string.
        map.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        map.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        // The reply arrives later through onResponse, keyed by this same URL string.
        VolleyService.PostMethod("https://backend.example/service/notification", Response.class, map, this);
    }

    @Override
    public void onResponse(Object response, String url, boolean success, VolleyError error) {
        // Only the notification URL is handled; an answer for any other URL is ignored.
        switch (url) {
            case "https://backend.example/service/notification":
                pb.setVisibility(View.GONE);
                if (success) {
                    if (response instanceof Response) {
                        Response resp = (Response) response;
                        // A status of exactly "1" fills the list; any other status shows the empty
                        // image instead.
                        if (resp.getStatus().equals("1")) {
                            // Clearing first means the list holds only the latest batch, not
                            // copies from earlier calls.
                            notificationArrayLis.clear();
                            notificationArrayLis.addAll(resp.getNotification());
                            adp.notifyDataSetChanged();
                            pb.setVisibility(View.GONE);
                            rv_Notifications.setVisibility(View.VISIBLE);
                        } else {
                            txt_NoData.setVisibility(View.VISIBLE);
                            rv_Notifications.setVisibility(View.GONE);
                        }
                    } else {
                        // A successful call whose body is not a Response gets the same empty state
                        // and toast as a network failure.
                        txt_NoData.setVisibility(View.VISIBLE);
                        rv_Notifications.setVisibility(View.GONE);
                        Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                    }
                    // The interstitial load is requested after every answer, in both the success
                    // and the failure branch.
                    mInterstitialAd.loadAd(adRequest);
                } else {
                    txt_NoData.setVisibility(View.VISIBLE);
                    rv_Notifications.setVisibility(View.GONE);
                    Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                    mInterstitialAd.loadAd(adRequest);
                }
                break;
        }
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
