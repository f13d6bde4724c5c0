/*
 * Runs the splash and onboarding screen. It first posts the installed version name to the backend.
 * A user already marked as logged in then goes straight to NewMainActivity; anyone else goes
 * through permissions, a delayed icon animation, a referral-code dialog, Facebook login and, if
 * the backend asks, a mobile-number dialog. Every backend call goes through
 * VolleyService.PostMethod with this activity as listener, and onResponse picks its branch by the
 * request URL, so each URL string must match its case exactly. The steps hand data to each other
 * through TinyDB keys (referral code, Facebook id and names, IMEI, mobile number, profile URL),
 * which the login calls read back later.
 */
package com.example.pc3.instantcashpro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.pc3.instantcashpro.R;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.utilities.Utilities;
import com.example.pc3.instantcashpro.ws.VolleyService;
import com.example.pc3.instantcashpro.ws.interfaces.VolleyResponseListener;
import com.example.pc3.instantcashpro.ws.models.Response;
import com.example.pc3.instantcashpro.ws.models.User_Data;
import com.example.pc3.instantcashpro.ws.utils.AppHelper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own animation listener (icon slide-up end), click listener (referral row) and Volley
 * listener (all four endpoints), so one instance drives the whole flow.
 */
public class MainActivity extends AppCompatActivity implements Animation.AnimationListener, View.OnClickListener, VolleyResponseListener {

    /**
     * Delay in milliseconds before the icon slide-up starts; 2000 means the splash holds still for
     * two seconds after permissions are confirmed.
     */
    private int SPLASH_TIME_OUT = 2000;

    private LoginButton loginButton;
    /**
     * Receives the Facebook login activity result through onActivityResult; without that
     * forwarding the LoginButton callback never fires.
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    /**
     * When animSlideUp ends it starts animFadein on mainLinear; onAnimationEnd tells the two apart
     * by reference.
     */
    private Animation animSlideUp, animFadein;
    private ImageView iv_AppIcon;
    private LinearLayout mainLinear;
    private ProgressBar mainProgress;
    private LinearLayout linear_EnterRefferal;
    private TinyDB tinyDB;
    private TextView txt_OR;
    private RelativeLayout relative_Enter_Referral, relative_FB_login;


    /**
     * Screen size in pixels, read once in setupControls and used only to size the two dialogs.
     */
    private int deviceWidth,deviceHeight;
    /**
     * Rebuilt on every tap of the referral row; the result widgets below are reassigned at the
     * same time, and the chkref response writes into whichever dialog was opened last.
     */
    private Dialog referralCodeDialog;

    private LinearLayout linear_Result;
    private ProgressBar pb;
    private TextView txt_Result;
    private ImageView iv_Result;

    /**
     * Created when the login endpoint returns status "3"; its widgets are used by the response
     * branch for the number endpoint.
     */
    private Dialog enterNumberDialog;

    private EditText et_NumberDialoge;
    private LinearLayout linear_Result_of_Number;
    private ImageView iv_Result_of_Number;
    private TextView txt_Result_of_Number;
    private ProgressBar pb_of_Number;
    /**
     * Set only after SaveImage finishes writing the file; if the write throws, it keeps its
     * earlier value, which is null before any successful write.
     */
    private String path;

    /**
     * Holds the bytes of the last image encoded by getImageStringData.
     */
    private byte[] arr;
    AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized before setContentView so the LoginButton in the layout is
        // inflated with the SDK ready.
        initializeFB();

        setContentView(R.layout.activity_main);

        // Lets the layout draw behind the status and navigation bars, so the splash fills the
        // whole screen.
        getWindow().getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        Window window = getWindow();
        //without translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        getSupportActionBar().hide();

        setupControls();

        // Only starts the version check; the rest of the flow continues from onResponse.
        initGlobal();

        // Seeds the counter with 0 only when the key is absent, so a value saved on an earlier
        // launch is kept.
        if (!tinyDB.isKeyExist(AppConstants.TAP_RESTRICTION_FOR_TASKS)) {
            tinyDB.putInt(AppConstants.TAP_RESTRICTION_FOR_TASKS, 0);
        }
    }

    private void initializeFB() {
        FacebookSdk.sdkInitialize(MainActivity.this);

        callbackManager = CallbackManager.Factory.create();

        // Both trackers have empty callbacks; they are started here and stopped in onStop.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {

            }
        };

        accessTokenTracker.startTracking();
        profileTracker.startTracking();
    }

    private void setupControls() {
        tinyDB = new TinyDB(MainActivity.this);
        deviceWidth = Utilities.getDeviceWidth(MainActivity.this);
        deviceHeight = Utilities.getDeviceHeight(MainActivity.this);
        loginButton = findViewById(R.id.login_button);
        animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_app_icon_anim);
        animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        iv_AppIcon = findViewById(R.id.iv_AppIcon);
        mainLinear = findViewById(R.id.mainLinear);
        mainProgress = findViewById(R.id.mainProgress);
        linear_EnterRefferal = findViewById(R.id.linear_EnterRefferal);
        txt_OR = findViewById(R.id.txt_OR);
        relative_Enter_Referral = findViewById(R.id.relative_Enter_Referral);
        relative_FB_login = findViewById(R.id.relative_FB_login);

        // Tints the splash spinner black; SRC_IN replaces the drawable's colour while keeping its
        // shape.
        mainProgress.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        // Written only on first launch, so a stored true is never reset here.
        if (!tinyDB.isKeyExist(AppConstants.IS_CLICK_TASK)){
            tinyDB.putBoolean(AppConstants.IS_CLICK_TASK,false);
        }
    }

    private void initGlobal() {

        // The version check runs first, and mainProgress stays visible until its response arrives.
        checkForVersionUpdate(getVersionInfo());

        txt_OR.setText(getString(R.string.let_get_started));
        relative_Enter_Referral.setVisibility(View.VISIBLE);
        relative_FB_login.setVisibility(View.GONE);

        // The Facebook login asks only for the "user_friends" read permission; the profile fields
        // come from a later Graph request.
        loginButton.setReadPermissions("user_friends");
        loginButton.registerCallback(callbackManager, callback);

        // The login area stays hidden until the icon slide-up ends.
        mainLinear.setVisibility(View.GONE);
        mainProgress.setVisibility(View.GONE);

        animSlideUp.setAnimationListener(this);

        linear_EnterRefferal.setOnClickListener(this);

    }

    /**
     * Posts the versionName from getVersionInfo; a reply with status "1" counts as current, and
     * any other status blocks the app with the update dialog.
     */
    private void checkForVersionUpdate(String appVersion) {
        mainProgress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("version", appVersion);
        VolleyService.PostMethod("https://backend.example/service/version", Response.class, params, this);
    }

    /**
     * On API 23 and above, write-storage and phone-state must both be granted before the splash
     * moves on. READ_EXTERNAL_STORAGE is requested as well but is not checked. Below API 23,
     * install-time permissions let the flow continue at once.
     */
    private void checkRequredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                animateAppIcon();
                getDeviceImei();
                return;
            } else {
                // The answer arrives in onRequestPermissionsResult, which either continues the
                // same way as the granted branch or closes the activity.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, AppConstants.MY_PERMISSIONS_REQUEST_STORAGE_AND_PHONE);
            }
        } else {
            animateAppIcon();
            getDeviceImei();
        }
    }

    /**
     * Builds a dialog the user cannot cancel, so a number must be submitted. Width is device width
     * divided by 1.2 (1080 gives 900). Height divides by 1.1 on screens 800 pixels tall or less
     * (800 gives 727) and by 1.5 on taller ones (1920 gives 1280).
     */
    private void showEnterNumberDilaog() {
        enterNumberDialog = new Dialog(MainActivity.this);
        enterNumberDialog.setTitle("");
        enterNumberDialog.setCancelable(false);
        enterNumberDialog.setContentView(R.layout.enter_number_dialog);
        // The animation style is set on the window attributes before they are read back and
        // changed below, so the size change keeps it.
        enterNumberDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams wmlp = enterNumberDialog.getWindow().getAttributes();
        wmlp.width = (int) (deviceWidth / 1.2);

        if (deviceHeight <= 800) {
            wmlp.height = (int) (deviceHeight / 1.1);
        } else {
            wmlp.height = (int) (deviceHeight / 1.5);
        }

        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        enterNumberDialog.getWindow().setAttributes(wmlp);
        enterNumberDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        et_NumberDialoge = enterNumberDialog.findViewById(R.id.et_NumberOfDialogue);
        linear_Result_of_Number = enterNumberDialog.findViewById(R.id.linear_Result_of_Number);
        iv_Result_of_Number = enterNumberDialog.findViewById(R.id.iv_Result_of_Number);
        txt_Result_of_Number = enterNumberDialog.findViewById(R.id.txt_Result_of_Number);
        pb_of_Number = enterNumberDialog.findViewById(R.id.pb_of_Number);
        TextView txt_SendCodeToNumber = enterNumberDialog.findViewById(R.id.txt_SendCodeToNumber);

        // INVISIBLE rather than GONE, so the dialog keeps its layout space and does not jump when
        // the result appears.
        linear_Result_of_Number.setVisibility(View.INVISIBLE);
        pb_of_Number.setVisibility(View.INVISIBLE);

        txt_SendCodeToNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects blank or whitespace-only input, but the stored number is the untrimmed
                // text.
                if (et_NumberDialoge.getText().toString().trim().equals("")) {
                    et_NumberDialoge.setError("Please enter contact number");
                } else {
                    pb_of_Number.setVisibility(View.VISIBLE);
                    tinyDB.putString(AppConstants.USER_MOBILE_NO, et_NumberDialoge.getText().toString());
                    // The number is saved to TinyDB first because callWS_To_LoginWithFB reads it
                    // back from there and not from the field.
                    callWS_To_LoginWithFB();
                }

            }
        });

        enterNumberDialog.show();
    }

    /**
     * Builds the request only from TinyDB values stored by earlier steps: the referral code from
     * the referral dialog, the Facebook id and names from the login callback, the IMEI from
     * getDeviceImei, and the profile URL from getFacebookData. Username is first and last name
     * joined by a single space.
     */
    private void callWS_To_LoginWithFB() {
        HashMap<String, String> params = new HashMap<>();

        params.put("referral", tinyDB.getString(AppConstants.REFERREL_CODE));
        params.put("mobile", tinyDB.getString(AppConstants.USER_MOBILE_NO));
        params.put("fbid", tinyDB.getString(AppConstants.FB_ID));
        params.put("username", tinyDB.getString(AppConstants.USER_FIRSTNAME) + " " + tinyDB.getString(AppConstants.USER_LASTNAME));
        params.put("imei", tinyDB.getString(AppConstants.DEVICE_IMEI));
        params.put("token", tinyDB.getString(AppConstants.DEVICE_TOKEN));
        params.put("profile", tinyDB.getString(AppConstants.PROFILE_DATA));
        // These four fixed key/value pairs go out unchanged with every request to this endpoint.
        params.put("httpreq", "lruCache");
        params.put("lruCache", "bfprefer1");
        params.put("bfprefer1", "httpreq");
        params.put("common_utils", "common_utils");

        VolleyService.PostMethod("https://backend.example/service/shitgtnpurpepqp", Response.class, params, this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the slide-up end reveals the login area; animFadein has no listener, so its end
        // never arrives here.
        if (animation == animSlideUp) {
            mainLinear.setVisibility(View.VISIBLE);
            mainLinear.startAnimation(animFadein);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void animateAppIcon() {

        // The Handler is created on the main thread, so the animation starts on the UI thread
        // after SPLASH_TIME_OUT.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_AppIcon.startAnimation(animSlideUp);
            }
        }, SPLASH_TIME_OUT);

    }


    @Override
    public void onClick(View view) {
        // Only the referral row registers this listener, so every other view id is ignored.
        switch (view.getId()) {
            case R.id.linear_EnterRefferal:
                openVerificationDialog();
                break;
        }
    }

    private void openVerificationDialog() {

        // Unlike the number dialog this one can be cancelled, and it can be opened again from the
        // referral row.
        referralCodeDialog = new Dialog(MainActivity.this);
        referralCodeDialog.setTitle("");
        referralCodeDialog.setCancelable(true);
        referralCodeDialog.setContentView(R.layout.enter_refferal_dialog);
        referralCodeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams wmlp = referralCodeDialog.getWindow().getAttributes();
        // Same width rule as the number dialog. Height divides by 1.2 on screens 800 pixels tall
        // or less and by 1.45 on taller ones (1920 gives 1324).
        wmlp.width = (int) (deviceWidth / 1.2);

        if (deviceHeight <= 800) {
            wmlp.height = (int) (deviceHeight / 1.2);
        } else {
            wmlp.height = (int) (deviceHeight / 1.45);
        }

        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        referralCodeDialog.getWindow().setAttributes(wmlp);
        referralCodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView submitButton = referralCodeDialog.findViewById(R.id.txt_SubmitCode);
        txt_Result = referralCodeDialog.findViewById(R.id.txt_Result);
        iv_Result = referralCodeDialog.findViewById(R.id.iv_Result);
        final EditText et_RefferalCode = referralCodeDialog.findViewById(R.id.et_RefferalCode);
        pb = referralCodeDialog.findViewById(R.id.pb);
        linear_Result = referralCodeDialog.findViewById(R.id.linear_Result);

        linear_Result.setVisibility(View.INVISIBLE);
        // MULTIPLY mixes red into the spinner's own colours rather than replacing them.
        pb.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        pb.setVisibility(View.INVISIBLE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank code shows an inline error. Otherwise the code is sent only when the
                // device is online. It is stored before the server checks it, so a later login
                // sends the last code submitted, valid or not.
                if (et_RefferalCode.getText().toString().trim().length() == 0) {
                    et_RefferalCode.setError("Please enter refferal code");
                } else if (Utilities.isConnected(MainActivity.this)) {
                    tinyDB.putString(AppConstants.REFERREL_CODE, et_RefferalCode.getText().toString());
                    callWSToCheckRefferal(et_RefferalCode.getText().toString());
                    // The spinner is hidden again in the chkref branch of onResponse, whatever the
                    // result.
                    pb.setVisibility(View.VISIBLE);
                } else {
                    Utilities.alertOffline(MainActivity.this);
                }
            }
        });

        referralCodeDialog.show();
    }


    @Override
    public void onResponse(Object response, String requestUrl, boolean isSuccess, VolleyError volleyError) {
        // Picks the branch by exact URL; a response for any other URL does nothing.
        switch (requestUrl) {
            case "https://backend.example/service/version":
                mainProgress.setVisibility(View.GONE);
                // Success needs both the flag and a Response instance. On failure it shows a toast
                // and calls setAllDatRestrictions(false), which records the date but skips
                // permissions, so the splash stops there.
                if (isSuccess && response instanceof Response) {
                    Response res = (Response) response;
                    if (res.getStatus().equals("1")) {
                        // This flag is set only by saveAllUserData, so a user who has logged in
                        // once skips onboarding on later launches.
                        if (tinyDB.getBoolean(AppConstants.ANDRO_IS_USER_ALREADY_LOGGED_IN)) {
                            navigateToHome();
                        } else {
                            setAllDatRestrictions(true);
                        }
                    } else {
                        showVersionUpdateDialog();
                    }
                } else {
                    Utilities.showToast(MainActivity.this, "No internet connection! Please try again.");
                    setAllDatRestrictions(false);
                }
                break;

            case "https://backend.example/service/chkref":
                // The spinner is hidden before the outcome is checked, so it disappears even on a
                // network error, but the result row appears only for a typed response.
                pb.setVisibility(View.INVISIBLE);
                if (isSuccess) {
                    if (response instanceof Response) {
                        linear_Result.setVisibility(View.VISIBLE);
                        Response res = (Response) response;
                        if (res.getStatus().equals("1")) {
                            // false makes showCodeIsValid close the referral dialog and show the
                            // Facebook button instead of going home.
                            showCodeIsValid(res.getMessage(), txt_Result, iv_Result, false);
                        } else {
                            showCodeIsInvalid(txt_Result, iv_Result, res.getMessage());
                        }
                    } else {
                        Utilities.showToast(MainActivity.this, "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(MainActivity.this, "No internet connection! Please try again.");
                }
                break;

            // Status "3" means the backend needs a mobile number, "1" means a known user whose
            // data is saved before going home, and anything else shows the server message.
            case "https://backend.example/service/login":
                mainProgress.setVisibility(View.GONE);
                if (isSuccess) {
                    if (response instanceof Response) {
                        Response res = (Response) response;
                        if (res.getStatus().equals("3")) {
                            showEnterNumberDilaog();
                        } else if (res.getStatus().equals("1")) {
                            saveAllUserData(res.getUser_data());
                            navigateToHome();
                        } else {
                            Utilities.showLongToast(MainActivity.this, res.getMessage());
                        }
                    } else {
                        Utilities.showToast(MainActivity.this, "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(MainActivity.this, "No internet connection! Please try again.");
                }
                break;


            case "https://backend.example/service/shitgtnpurpepqp":
                // The number dialog's spinner is hidden whatever the outcome; on status "1" the
                // user data is saved before the dialog closes and the app goes home.
                pb_of_Number.setVisibility(View.INVISIBLE);
                if (isSuccess) {
                    if (response instanceof Response) {
                        linear_Result_of_Number.setVisibility(View.VISIBLE);
                        Response res = (Response) response;
                        if (res.getStatus().equals("1")) {
                            saveAllUserData(res.getUser_data());
                            showCodeIsValid(res.getMessage(), txt_Result_of_Number, iv_Result_of_Number, true);
                        } else {
                            showCodeIsInvalid(txt_Result_of_Number, iv_Result_of_Number, res.getMessage());
                        }
                    } else {
                        Utilities.showToast(MainActivity.this, "No internet connection! Please try again.");
                    }
                } else {
                    Utilities.showToast(MainActivity.this, "No internet connection! Please try again.");
                }
                break;
        }
    }

    /**
     * Seeds TAP_RESTRICTION with 0 only once, but overwrites DATE_FOR_TAP on every call with
     * today's date as day/month/four-digit year in the default locale. Only a true argument goes
     * on to the permission check.
     */
    private void setAllDatRestrictions(boolean isCheckRequired) {
        if (!tinyDB.isKeyExist(AppConstants.TAP_RESTRICTION)) {
            tinyDB.putInt(AppConstants.TAP_RESTRICTION, 0);
        }
        Calendar c = Calendar.getInstance();
        String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
        tinyDB.putString(AppConstants.DATE_FOR_TAP, formattedDate);
        if (isCheckRequired) {
            checkRequredPermissions();
        }
    }

    /**
     * Copies every User_Data field into TinyDB; user_data must not be null. The logged-in flag is
     * written last, after all the profile fields.
     */
    private void saveAllUserData(User_Data user_data) {
        tinyDB.putInt(AppConstants.ANDRO_USER_ID, user_data.getUser_id());
        tinyDB.putString(AppConstants.ANDRO_USER_NAME, user_data.getUsername());
        tinyDB.putString(AppConstants.ANDRO_USER_FBID, user_data.getFbid());
        tinyDB.putString(AppConstants.ANDRO_USER_REFERRAL, user_data.getReferral());
        tinyDB.putString(AppConstants.ANDRO_USER_REFERRAL_COUNT, user_data.getReferral_count());
        tinyDB.putString(AppConstants.ANDRO_USER_MOBILE, user_data.getMobile());
        tinyDB.putString(AppConstants.ANDRO_USER_IMEI, user_data.getImei());
        tinyDB.putString(AppConstants.ANDRO_USER_TOKEN, user_data.getToken());
        tinyDB.putString(AppConstants.ANDRO_USER_STATUS, user_data.getStatus());
        tinyDB.putString(AppConstants.ANDRO_USER_BALANCE, user_data.getBalance());
        tinyDB.putString(AppConstants.ANDRO_USER_REFERRAL_BALANCE, user_data.getReferral_balance());
        tinyDB.putString(AppConstants.ANDRO_USER_PROFILE, user_data.getProfile());
        tinyDB.putString(AppConstants.ANDRO_USER_CRETAE_DATE, user_data.getCreate_date());
        tinyDB.putString(AppConstants.ANDRO_USER_UNIQUE_ID, user_data.getUnique_id());
        tinyDB.putBoolean(AppConstants.ANDRO_IS_USER_ALREADY_LOGGED_IN, true);

    }

    /**
     * finish() takes this screen off the back stack, so Back from home does not return to the
     * splash.
     */
    private void navigateToHome() {
        Utilities.launchEntryIntent(MainActivity.this, NewMainActivity.class);
        finish();
    }


    /**
     * Both dialogs share this green success display; isNumberDialog chooses whether to close the
     * number dialog and go home or to close the referral dialog.
     */
    private void showCodeIsValid(String message, TextView textView, ImageView imageView, boolean isNumberDialog) {
        textView.setText(message);
        textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.yes_green));
        imageView.setImageResource(R.drawable.ic_checked_green);
        if (isNumberDialog) {
            dismissNumberDialogAndNavigateToHome();
        } else {
            dismissReferralDialog();
        }
    }

    /**
     * The main screen switches to the Facebook button at once, and the dialog closes 250 ms later,
     * so the green result is visible briefly.
     */
    private void dismissReferralDialog() {
        txt_OR.setText("Please continue with");
        relative_Enter_Referral.setVisibility(View.GONE);
        relative_FB_login.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                referralCodeDialog.dismiss();
            }
        }, 250);
    }

    /**
     * The dialog is dismissed before navigateToHome finishes the activity.
     */
    private void dismissNumberDialogAndNavigateToHome() {
        enterNumberDialog.dismiss();
        navigateToHome();
    }


    /**
     * Only shows the red failure state; the dialog stays open so the user can try again.
     */
    private void showCodeIsInvalid(TextView textView, ImageView imageView, String message) {
        textView.setText(message);
        textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.no_red));
        imageView.setImageResource(R.drawable.ic_cancel_red_24dp);
    }


    /**
     * The result is handled in the chkref branch of onResponse, which writes into the widgets of
     * the most recently opened referral dialog.
     */
    public void callWSToCheckRefferal(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("referral", code);
        VolleyService.PostMethod("https://backend.example/service/chkref", Response.class, params, this);
    }

    /**
     * Sends the stored IMEI, Facebook id and device token; mainProgress is hidden again in the
     * login branch of onResponse.
     */
    public void callWSToCheckUserData() {
        mainProgress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("imei", tinyDB.getString(AppConstants.DEVICE_IMEI));
        params.put("fbid", tinyDB.getString(AppConstants.FB_ID));
        params.put("token", tinyDB.getString(AppConstants.DEVICE_TOKEN));

        VolleyService.PostMethod("https://backend.example/service/login", Response.class, params, this);
    }


    /**
     * Both branches store the Facebook id and names, start an async Graph "me" request, stop the
     * profile tracker and call the login endpoint. If no profile is loaded yet, all of this waits
     * for the profile-change callback. The login call is sent without waiting for the Graph
     * request, so PROFILE_DATA and EMAIL may be stored only after it goes out.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            final AccessToken accessToken = loginResult.getAccessToken();
            if (Profile.getCurrentProfile() == null) {
                // Replaces the field, so the tracker built in initializeFB is no longer
                // referenced, and onStop stops this new one.
                profileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile mProfile) {
                        tinyDB.putString(AppConstants.FB_ID, mProfile.getId());
                        tinyDB.putString(AppConstants.USER_FIRSTNAME, mProfile.getFirstName());
                        tinyDB.putString(AppConstants.USER_LASTNAME, mProfile.getLastName());
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // Any error while reading the picture object is only logged, and
                                // getFacebookData still runs afterwards.
                                try {
                                    JSONObject obj = response.getJSONObject();
                                    if (obj.has("picture")) {
                                        String profileImage = obj.getJSONObject("picture").getJSONObject("data").getString("url");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getFacebookData(object);
                            }
                        });
                        Bundle parameters = new Bundle();
                        // Fields requested from the Graph API; getFacebookData reads only id and
                        // email from them.
                        parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location,cover,picture.type(square)");
                        request.setParameters(parameters);
                        request.executeAsync();
                        profileTracker.stopTracking();
                        callWSToCheckUserData();
                    }
                };
            } else {
                Profile profile = Profile.getCurrentProfile();
                tinyDB.putString(AppConstants.FB_ID, profile.getId());
                tinyDB.putString(AppConstants.USER_FIRSTNAME, profile.getFirstName());
                tinyDB.putString(AppConstants.USER_LASTNAME, profile.getLastName());
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        getFacebookData(object);
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location,cover,picture.type(square)");
                request.setParameters(parameters);
                request.executeAsync();
                profileTracker.stopTracking();
                callWSToCheckUserData();
            }

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    };



    /**
     * A null object stores nothing. Otherwise it stores the id and a Graph picture URL built from
     * it with type=normal, plus the email when one is present. A JSONException, for example a
     * missing "id", stops the method and is ignored, so nothing is stored in that case.
     */
    private void getFacebookData(JSONObject object) {
        if (object == null) {
            return;
        }
        URL profile_pic;
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,email,gender,cover,picture.type(large)");
        try {
            String facebookId = object.getString("id");
            tinyDB.putString(AppConstants.FB_ID, facebookId);

            try {
                profile_pic = new URL("https://graph.facebook.com/" + facebookId + "/picture?type=normal");
                tinyDB.putString(AppConstants.PROFILE_DATA, String.valueOf(profile_pic));

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (object.has("email")) {
                bundle.putString(AppConstants.EMAIL, object.getString("email"));
                tinyDB.putString(AppConstants.EMAIL, object.getString("email"));
            }
        } catch (JSONException e) {
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Facebook CallbackManager; that is how the LoginButton reaches
        // the callback field.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.MY_PERMISSIONS_REQUEST_STORAGE_AND_PHONE) {
            // Only the first two results are checked (storage write, phone state), matching the
            // order of the request. A denial or a shorter array closes the activity.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                animateAppIcon();
                getDeviceImei();
                return;
            } else {
                finish();
            }

        }
    }

    /**
     * When a profile URL is stored, it downloads that image. Otherwise it uses the launcher icon
     * and also stores path as FINAL_USER_FB_DP_PATH, which the download branch does not do. In
     * both cases it writes the image file and stores a Base64 copy under USER_PROFILE_PIC.
     */
    private void saveDP_To_InternalStorage() {


        if (!tinyDB.getString(AppConstants.PROFILE_DATA).equals("")) {
            Bitmap bitmap = Utilities.getBitmapFromURL(tinyDB.getString(AppConstants.PROFILE_DATA));
            SaveImage(bitmap);
            String imageStringData = getImageStringData(bitmap);
            tinyDB.putString(AppConstants.USER_PROFILE_PIC, imageStringData);
        } else {
            Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_launcher)).getBitmap();
            SaveImage(icon);
            tinyDB.putString(AppConstants.FINAL_USER_FB_DP_PATH, path);

            String imageStringData = getImageStringData(icon);
            tinyDB.putString(AppConstants.USER_PROFILE_PIC, imageStringData);
        }

    }

    /**
     * The returned string is the Base64 (DEFAULT flags, so it includes line breaks) of the bytes
     * AppHelper.getFileDataFromDrawable makes from the bitmap; those bytes are also kept in arr.
     */
    private String getImageStringData(Bitmap bitmap) {

        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        arr = AppHelper.getFileDataFromDrawable(MainActivity.this, drawable);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);


        return Base64.encodeToString(arr, Base64.DEFAULT);
    }


    /**
     * Writes the bitmap as JPEG at quality 90 to one fixed file name under external storage, so
     * each call overwrites the last image. The folder is created first if missing, and path is
     * updated only after the stream is closed without error.
     */
    private void SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(root + "/" + AppConstants.FB_PROFILE_PIC_ROOT);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        String name = AppConstants.FB_PROFILE_PIC_FILE_NAME;
        File file = new File(myDir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            path = Environment.getExternalStorageDirectory() + "/" + AppConstants.FB_PROFILE_PIC_ROOT + "/" + AppConstants.FB_PROFILE_PIC_FILE_NAME;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops both trackers; they are started again only when onCreate runs.
     */
    @Override
    public void onStop() {
        super.onStop();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }


    /**
     * Stores the device id from TelephonyManager, or a fixed fallback value when it is null. The
     * return value is the raw id, possibly null, and both callers ignore it.
     */
    private String getDeviceImei() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (imei != null) {
            tinyDB.putString(AppConstants.DEVICE_IMEI, imei);
        } else {
            tinyDB.putString(AppConstants.DEVICE_IMEI, "5614564564");
        }
        return imei;
    }


    /**
     * Returns the installed versionName, or an empty string if the package lookup fails; the
     * version check sends whatever this returns.
     */
    private String getVersionInfo() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The dialog cannot be cancelled, and both buttons finish the activity, so an outdated app
     * never reaches onboarding.
     */
    private void showVersionUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("");
        builder.setCancelable(false);
        builder.setMessage("Update available! Please update app before proceed.");
        builder.create();
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                openPlayStoreToUpdateApp();
                finish();
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.show();
    }


    /**
     * Opens the store page for this app's own package with ACTION_VIEW; the caller finishes the
     * activity right after.
     */
    private void openPlayStoreToUpdateApp() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(i);
    }

}
