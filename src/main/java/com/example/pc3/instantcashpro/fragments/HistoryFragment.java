/*
 * Fetches the signed-in user's history records from the service and lists them in a RecyclerView,
 * with a banner ad in the bottom container. onCreateView creates TinyDB and calls setupControls,
 * which shows only the progress bar and then calls initGlobal. initGlobal adds the banner, binds
 * the adapter to the fragment's list and posts the request. onResponse hides the spinner and
 * either refills the list in place or shows the empty-state image. onResume re-attaches the ad
 * listeners, which also update the shared daily tap counter in TinyDB.
 */
package com.example.pc3.instantcashpro.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.example.pc3.instantcashpro.adapter.HistoryAdp;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.utilities.Utilities;
import com.example.pc3.instantcashpro.ws.VolleyService;
import com.example.pc3.instantcashpro.ws.interfaces.VolleyResponseListener;
import com.example.pc3.instantcashpro.ws.models.History;
import com.example.pc3.instantcashpro.ws.models.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryFragment extends Fragment implements VolleyResponseListener {

    /**
     * The adapter keeps this same list instance, so updates must clear and refill it. Assigning a
     * new list would leave the adapter drawing the old one.
     */
    ArrayList<History> historyArrayList = new ArrayList<>();
    private HistoryAdp adp;
    private RecyclerView rv_History;
    private ProgressBar pb;
    /**
     * An ImageView, shown as the empty-state indicator when the service reports no records.
     */
    private ImageView txt_NoData;
    private NativeExpressAdView adView1;
    private RelativeLayout bottomAdRelative;
    TinyDB tinyDB;
    private FrameLayout frame2;

    public HistoryFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Must exist before setupControls runs, because initGlobal reads the banner id and the
        // request reads the user ids from it.
        tinyDB = new TinyDB(getActivity());
        setupControls(view);
        return view;
    }

    @Override
    public void onResume() {
        // adView1 is set only once the view has been built. Each resume replaces the previous
        // listener on the same view.
        if (adView1 != null) {
            setupAdsListeners();
        }

        super.onResume();
    }

    private void setupAdsListeners() {
        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Requests a new ad every time loading fails, so loading repeats until one
                // succeeds.
                adView1.loadAd(new AdRequest.Builder().build());
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                adView1.setEnabled(false);
                super.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                // Steps the counter 0→1→2→3 and leaves it at 3. For example, a stored 2 becomes 3,
                // and a later click at 3 changes nothing.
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

        // setOnClickListener makes frame2 clickable. Android lets a disabled clickable view still
        // consume touches, so taps on frame2 stop there and do nothing.
        frame2.setEnabled(false);

        frame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void setupControls(View view) {
        pb = view.findViewById(R.id.pb);
        txt_NoData = view.findViewById(R.id.txt_NoData);
        rv_History = view.findViewById(R.id.rv_History);
        frame2 = view.findViewById(R.id.frame2);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        rv_History.setLayoutManager(lm);

        // Only the progress bar shows until onResponse decides between the list and the empty
        // image.
        rv_History.setVisibility(View.GONE);
        txt_NoData.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);

        bottomAdRelative = view.findViewById(R.id.bottomAdRelative);
        initGlobal();
    }


    private void initGlobal() {
        adView1 = new NativeExpressAdView(getActivity());
        adView1.setAdSize(AdSize.BANNER);
        // Uses whatever banner id HomeFragment last stored from its adid reply.
        adView1.setAdUnitId(tinyDB.getString(AppConstants.BANNER_ID));
        bottomAdRelative.addView(adView1);

        adView1.loadAd(new AdRequest.Builder().build());

        // The adapter starts with the empty list and is filled later by onResponse.
        adp = new HistoryAdp(getActivity(), historyArrayList);
        rv_History.setAdapter(adp);

        callWsTogetHistory();
    }


    private void callWsTogetHistory() {
        HashMap<String, String> params = new HashMap<>();
        // The id is stored as an int and sent as its decimal string, e.g. 42 becomes "42".
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        VolleyService.PostMethod("https://api.example/service/history", Response.class, params, this);
    }


    @Override
    public void onResponse(Object response, String url, boolean isSuccessful, VolleyError error) {
        // Replies are told apart by URL, so each case string must exactly match the URL passed to
        // PostMethod.
        switch (url) {
            case "https://api.example/service/history":
                // Hidden on every outcome, so the spinner never stays after a reply.
                pb.setVisibility(View.GONE);
                if (isSuccessful) {
                    if (response instanceof Response) {
                        Response res = (Response) response;
                        // Status "1" means records were returned. Any other status shows the empty
                        // image and hides the list but leaves earlier entries in memory.
                        if (res.getStatus().equals("1")) {
                            historyArrayList.clear();
                            historyArrayList.addAll(res.getHistory());

                            adp.notifyDataSetChanged();

                            rv_History.setVisibility(View.VISIBLE);
                            txt_NoData.setVisibility(View.GONE);
                        } else {
                            rv_History.setVisibility(View.GONE);
                            txt_NoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A reply of the wrong type and a failed request both produce the same
                        // connection toast.
                        Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                }
                break;
        }
    }
}
