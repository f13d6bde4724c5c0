/*
 * Collects a payout request made of a mobile number (prefilled from TinyDB), an amount and a
 * screenshot picked from the gallery, and posts them with the user's ids as a multipart upload.
 * onClick routes taps: the help text opens an info dialog, the image or upload text opens the
 * gallery picker, and the submit text runs setAllValidations. onActivityResult stores the picked
 * file path in barcode_path and its encoded bytes in arr; both are read later by
 * callWStoSubmitBankReq once the user confirms with Yes in showVerificationDialog. onResponse
 * hides the progress bar and reports the server's outcome in a dialog or a toast. A top banner ad
 * has a listener that also advances the stored TAP_RESTRICTION counter.
 */
package com.example.pc3.instantcashpro.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.utilities.Utilities;
import com.example.pc3.instantcashpro.ws.VolleyService;
import com.example.pc3.instantcashpro.ws.api.data.VolleyMultipartRequest;
import com.example.pc3.instantcashpro.ws.interfaces.VolleyResponseListener;
import com.example.pc3.instantcashpro.ws.models.Response;
import com.example.pc3.instantcashpro.ws.utils.AppHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click handler for six views; taps on the two text fields reach onClick but match
 * no case there.
 */
public class PaytmReqFragment extends Fragment implements View.OnClickListener, VolleyResponseListener {

    private final String UPLOAD_SUCCESS = "Upload Success!";
    private final String UPLOAD_FAILED = "Upload Failed!";
    private final String CONGRATS_MSG = "Congratulations! Your request has been accepted. Your payment will be transferred in next 72 hours.";
    private final String DATA_VERIFY_MSG = "Are you sure about all the information you have provide is right?";
    /**
     * Not final because onResponse overwrites it with the server's message before showing it.
     */
    private String REQ_DENIED_MSG = "We are unable to process your request right now. Please try again after some time.";
    private EditText et_Mobile, et_Amount;
    private TextView txt_SubmitReq, txt_UploadResult, txt_UploadBarcode, txt_HowToUse;
    private ProgressBar scroll_PB;
    private ImageView iv_screenshot;
    /**
     * Request code that ties the gallery pick to its result in onActivityResult.
     */
    private int RESULT_LOAD = 1;
    /**
     * Path of the last picked image; empty until a pick succeeds, and later used only for the
     * upload's file name.
     */
    private String barcode_path = "";
    /**
     * Encoded image bytes made by make_byte_array_ready; null until an image has been picked and
     * decoded.
     */
    private byte[] arr;
    private RelativeLayout topAdRelative;
    private NativeExpressAdView adView1;
    private final String HOW_TO_USE = "Note : Make sure that you have completed your KYC in Paytm because we can not transfer money to without KYC number in Paytm.\n\nRule 1 : Complete all tasks and then request for redeem.\n\nRule 2 : Give 5 star rating to our app and upload screenshot of it.\n";
    private TinyDB tinyDB;
    private FrameLayout frame2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the controls are wired in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.fragment_paytm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupControls(view);
    }

    private void setupControls(View view) {
        // Created first because initGlobal reads the saved mobile number and the banner unit id
        // from it.
        tinyDB = new TinyDB(getActivity());
        et_Mobile = view.findViewById(R.id.et_Mobile);
        et_Amount = view.findViewById(R.id.et_Amount);
        scroll_PB = view.findViewById(R.id.scroll_PB);
        txt_SubmitReq = view.findViewById(R.id.txt_SubmitReq);
        txt_UploadResult = view.findViewById(R.id.txt_UploadResult);
        txt_UploadBarcode = view.findViewById(R.id.txt_UploadBarcode);
        txt_HowToUse = view.findViewById(R.id.txt_HowToUse);
        topAdRelative = view.findViewById(R.id.topAdRelative);
        iv_screenshot = view.findViewById(R.id.iv_screenshot);
        frame2 = view.findViewById(R.id.frame2);
        initGlobal();
    }

    private void initGlobal() {
        // The saved mobile number is prefilled here and can still be edited before submitting.
        et_Mobile.setText(tinyDB.getString(AppConstants.ANDRO_USER_MOBILE));
        // INVISIBLE keeps the bar's space in the layout, so showing it later does not shift the
        // form.
        scroll_PB.setVisibility(View.INVISIBLE);
        txt_UploadResult.setVisibility(View.GONE);
        et_Mobile.setOnClickListener(this);
        et_Amount.setOnClickListener(this);
        txt_SubmitReq.setOnClickListener(this);
        txt_HowToUse.setOnClickListener(this);
        txt_UploadBarcode.setOnClickListener(this);
        iv_screenshot.setOnClickListener(this);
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
                // Same counter rule as the banner on the notification screen: 0 to 1 to 2 to 3,
                // with 3 or any other value left as it is.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_HowToUse:
                // Passing false gives an info dialog with a single "ok" button that only
                // dismisses.
                showVerificationDialog(HOW_TO_USE, "ok", false);
                break;

            case R.id.txt_SubmitReq:
                setAllValidations();
                break;

            case R.id.iv_screenshot:
            case R.id.txt_UploadBarcode:
                // Both the preview image and the upload text open the same gallery picker.
                loadImagefromGallery();
                break;
        }
    }

    public void loadImagefromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, RESULT_LOAD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // All three conditions must hold; a user who backs out of the picker gets
            // RESULT_CANCELED and sees UPLOAD_FAILED.
            if (requestCode == RESULT_LOAD && resultCode == Activity.RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // The file path is read from the MediaStore DATA column. A null cursor, an empty
                // cursor or an unreadable file throws, and the catch below reports UPLOAD_FAILED.
                // The cursor is closed either way.
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    barcode_path = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                // The file is decoded and turned into bytes before the success text is shown, so
                // arr matches barcode_path when the upload runs.
                make_byte_array_ready(BitmapFactory.decodeFile(barcode_path));
                txt_UploadResult.setText(UPLOAD_SUCCESS);
                txt_UploadResult.setTextColor(ContextCompat.getColor(getActivity(), R.color.yes_green));
                // Setting the picked image replaces the star placeholder, which is what
                // setAllValidations checks to know a screenshot exists.
                iv_screenshot.setImageURI(selectedImage);
            } else {
                txt_UploadResult.setText(UPLOAD_FAILED);
                txt_UploadResult.setTextColor(ContextCompat.getColor(getActivity(), R.color.no_red));
            }
        } catch (Exception e) {
            txt_UploadResult.setText(UPLOAD_FAILED);
            txt_UploadResult.setTextColor(ContextCompat.getColor(getActivity(), R.color.no_red));
        }
    }


    private void setAllValidations() {
        // A screenshot counts as present when the preview's ConstantState differs from the star
        // drawable's, meaning the placeholder was replaced; only empty text is rejected, so a
        // blank-space amount passes. Failing checks are reported one at a time in the order
        // mobile, amount, screenshot: with both fields empty only the mobile field gets an error.
        if (!(et_Amount.getText().toString().length() == 0) && !(et_Mobile.getText().toString().length() == 0)
                && !(iv_screenshot.getDrawable().getConstantState() == ContextCompat.getDrawable(getActivity(), R.drawable.star).getConstantState())) {
            // With true, a Yes button is added that sends the request; "No" only closes the
            // dialog.
            showVerificationDialog(DATA_VERIFY_MSG, "No", true);
        } else if (et_Mobile.getText().toString().length() == 0) {
            et_Mobile.setError("Please Enter Mobile Number");
        } else if (et_Amount.getText().toString().length() == 0) {
            et_Amount.setError("Please Enter Amount");
        } else if (iv_screenshot.getDrawable().getConstantState() == ContextCompat.getDrawable(getActivity(), R.drawable.star).getConstantState()) {
            Utilities.showToast(getActivity(), "Please Upload 5 Star Rating Screenshot!");
        }
    }

    private void openDialog(String msg, final EditText editText, int i) {
        final AlertDialog.Builder alert;
        final EditText subEditText;
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);
        subEditText = mView.findViewById(R.id.dialogEditText);
        subEditText.requestFocus();
        switch (i) {
            case 0:
                subEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case 1:
                subEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("");
        alert.setCancelable(false);
        alert.setMessage(msg);
        alert.setView(mView);
        alert.create();
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                editText.setText(subEditText.getText().toString());
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * The dialog cannot be cancelled by tapping outside it, so the user has to press a button;
     * label names the dismissing button, and the Yes button exists only when isYesNeeded is true.
     */
    private void showVerificationDialog(String MSG, String label, boolean isYesNeeded) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("");
        alert.setCancelable(false);
        alert.setMessage(MSG);
        alert.create();
        if (isYesNeeded) {
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // The progress bar is shown before the request is sent and is hidden again in
                    // onResponse.
                    scroll_PB.setVisibility(View.VISIBLE);
                    callWStoSubmitBankReq();
                }
            });
        }
        alert.setNegativeButton(label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    private void callWStoSubmitBankReq() {
        // The File is used only for its name; the uploaded bytes come from arr and are not read
        // from disk again.
        File file = new File(barcode_path);
        HashMap<String, String> map = new HashMap<>();
        Map<String, VolleyMultipartRequest.DataPart> imageDataMap = new HashMap<>();
        map.put("amount", et_Amount.getText().toString());
        map.put("mobile", et_Mobile.getText().toString());
        map.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        map.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        // The image goes in a part named "barcode" and is declared as JPEG.
        imageDataMap.put("barcode", new VolleyMultipartRequest.DataPart(file.getName(), arr, "image/jpeg"));
        // The reply arrives through onResponse, keyed by this same URL string.
        VolleyService.PostMethodForImageUpload("https://backend.example/service/moneyreq", Response.class, map, this, imageDataMap);
    }

    private void make_byte_array_ready(Bitmap src) {
        // Wraps the decoded bitmap so AppHelper can produce the byte array stored in arr for the
        // upload.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), src);
        arr = AppHelper.getFileDataFromDrawable(getActivity(), drawable);
    }

    @Override
    public void onResponse(Object response, String url, boolean success, VolleyError error) {
        // Only the payout request URL is handled; answers for any other URL are ignored.
        switch (url) {
            case "https://backend.example/service/moneyreq":
                // The progress bar is hidden on every answer, a failure included.
                if (scroll_PB.getVisibility() == View.VISIBLE) {
                    scroll_PB.setVisibility(View.INVISIBLE);
                }
                if (success) {
                    if (response instanceof Response) {
                        Response resp = (Response) response;
                        // A status of exactly "1" shows the congratulations dialog; any other
                        // status shows the server's own message.
                        if (resp.getStatus().equals("1")) {
                            showVerificationDialog(CONGRATS_MSG, "Ok", false);
                        } else {
                            REQ_DENIED_MSG = resp.getMessage();
                            showVerificationDialog(REQ_DENIED_MSG, "ok", false);
                        }
                    } else {
                        // A successful call whose body is not a Response gets the same toast as a
                        // network failure.
                        Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(getActivity(), "No internet connection! Please try again.");
                }
                break;
        }
    }
}
