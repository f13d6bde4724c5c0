/*
 * Drives MainActivity's sign-up flow under Robolectric: the version check with its permission
 * request and update dialog, the referral-code dialog, the Facebook login that either goes home or
 * opens a mobile-number dialog, and that dialog's registration call. Most tests start the activity
 * through TestSupport.startMain, which returns only once the backend has answered the version
 * check. Results are then read from views, from the shadow's requested permissions, dialogs and
 * started intents, and from TinyDB storage. VolleyService's request queue is static and outlives
 * each test, so tests that make calls fail through TestSupport.failing depend on tearDown putting
 * a working queue back.
 */
package com.example.pc3.instantcashpro;

import static com.example.pc3.instantcashpro.TestSupport.assertToldOffline;
import static com.example.pc3.instantcashpro.TestSupport.dialogWith;
import static com.example.pc3.instantcashpro.TestSupport.failing;
import static com.example.pc3.instantcashpro.TestSupport.idleUntil;
import static com.example.pc3.instantcashpro.TestSupport.newFbid;
import static com.example.pc3.instantcashpro.TestSupport.numberDialogAfter;
import static com.example.pc3.instantcashpro.TestSupport.signInKnownUser;
import static com.example.pc3.instantcashpro.TestSupport.startMain;
import static com.example.pc3.instantcashpro.TestSupport.waitForHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.pc3.instantcashpro.activity.MainActivity;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/** The sign-up jobs J1-J4, run from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Read together with a TinyDB over the same application, so the test sees the values the
     * activity stores.
     */
    private Application app;
    private TinyDB tinyDB;

    @Before
    public void setUp() {
        // Robolectric gives every test a new application, so it is fetched per test rather than
        // held statically.
        app = RuntimeEnvironment.getApplication();
        tinyDB = new TinyDB(app);
    }

    @After
    public void tearDown() throws Exception {
        // Replaces any failing queue a test installed; without this, its failures would carry into
        // the next test.
        TestSupport.allWorking();
    }

    /**
     * Compares resolved colour values, because a TextView exposes only the colour it draws with
     * and not the resource id.
     */
    private void assertColor(int colorRes, TextView view) {
        assertEquals(ContextCompat.getColor(app, colorRes), view.getCurrentTextColor());
    }

    @Test
    public void j1_currentVersionAsksForPermissionsThenAnimates() throws Exception {
        // By now the version answer has been handled, so the permission request and the stored tap
        // values are already in place.
        MainActivity activity = startMain();

        // A fresh start stores a tap count of zero and today's date in dd/MM/yyyy form.
        assertEquals(0, tinyDB.getInt(AppConstants.TAP_RESTRICTION));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), tinyDB.getString(AppConstants.DATE_FOR_TAP));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the request code is checked here; the permissions asked are fed back unchanged
        // below.
        assertEquals(999, request.requestCode);
        // The main layout stays hidden until the permissions have been answered.
        assertEquals(View.GONE, activity.findViewById(R.id.mainLinear).getVisibility());

        // Granting in the shadow first makes the activity's own permission checks pass; calling
        // onRequestPermissionsResult alone would leave them unheld.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Three granted results, one for each permission the activity asked for.
        activity.onRequestPermissionsResult(999, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The layout is shown by a delayed animation; four seconds of looper time lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLinear).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_Enter_Referral).getVisibility());
        // A non-empty device id shows that the activity stored it once the grant took effect.
        assertFalse(tinyDB.getString(AppConstants.DEVICE_IMEI).isEmpty());
        // With the default package version no update dialog appears, since the installed version
        // matches the backend's.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void j1_refusedOrCancelledPermissionsCloseTheApp() throws Exception {
        MainActivity refused = startMain();
        String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        // Storage is granted, but the result array reports its second entry denied; that one
        // denial is enough to finish the activity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        refused.onRequestPermissionsResult(999, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(refused.isFinishing());

        MainActivity cancelled = startMain();
        // Empty arrays, as delivered for a cancelled request, also finish the activity.
        cancelled.onRequestPermissionsResult(999, new String[0], new int[0]);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void j1_offlineVersionCheckIsToldOnce() throws Exception {
        // Only the version service fails. The activity is built directly, since startMain would
        // wait on the progress view, while this test waits for the offline toast.
        AtomicInteger failed = failing("version");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Exactly one failed call shows the version check is not retried.
        assertToldOffline(failed, 1);
    }

    @Test
    public void j1_storedUserGoesStraightHome() throws Exception {
        // With the logged-in flag stored, the activity skips sign-up and finishes into
        // NewMainActivity.
        tinyDB.putBoolean(AppConstants.ANDRO_IS_USER_ALREADY_LOGGED_IN, true);
        waitForHome(startMain());
    }

    @Test
    public void otherVersionShowsTheUpdateDialogWhoseButtonsLeave() throws Exception {
        // A lower versionName makes the installed version differ from the backend's, which brings
        // up the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity activity = startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available! Please update app before proceed.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the store intent and the finish are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens this package's store page with ACTION_VIEW, then finishes.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.pc3.instantcashpro", store.getDataString());
        assertTrue(activity.isFinishing());

        // A second activity tests the negative button on its own dialog: it finishes and starts
        // nothing.
        MainActivity second = startMain();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void j2_referralDialogChecksTheCode() throws Exception {
        MainActivity activity = startMain();
        // Tapping the referral row opens a dialog; dialogWith waits until the latest dialog holds
        // the code field.
        activity.findViewById(R.id.linear_EnterRefferal).performClick();
        Dialog dialog = dialogWith(R.id.et_RefferalCode);
        EditText code = dialog.findViewById(R.id.et_RefferalCode);
        View submit = dialog.findViewById(R.id.txt_SubmitCode);
        View progress = dialog.findViewById(R.id.pb);
        TextView result = dialog.findViewById(R.id.txt_Result);

        // An empty code is rejected on the field itself, before any call is made.
        submit.performClick();
        assertEquals("Please enter refferal code", code.getError().toString());

        code.setText("NOPE42");
        submit.performClick();
        // The progress bar turns INVISIBLE once the backend's answer has been shown.
        idleUntil(() -> progress.getVisibility() == View.INVISIBLE);
        assertEquals("Referral code is invalid", result.getText().toString());
        assertColor(R.color.no_red, result);
        // After a refused code the referral row stays, so the user can try again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_Enter_Referral).getVisibility());

        // A code the backend accepts: it is stored, the referral row gives way to the Facebook
        // login row and the prompt changes.
        code.setText("WELCOME1");
        submit.performClick();
        idleUntil(() -> progress.getVisibility() == View.INVISIBLE);
        assertEquals("Referral code applied", result.getText().toString());
        assertColor(R.color.yes_green, result);
        assertEquals("WELCOME1", tinyDB.getString(AppConstants.REFERREL_CODE));
        assertEquals("Please continue with", ((TextView) activity.findViewById(R.id.txt_OR)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_Enter_Referral).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_FB_login).getVisibility());
        // The dialog closes itself after a short delay, which 300 ms of looper time covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void j3_newFacebookUserSignsInAndGetsTheNumberDialog() throws Exception {
        MainActivity activity = startMain();
        // Clearing the profile first makes the one set after the click a change from no user at
        // all.
        Profile.setCurrentProfile(null);
        // A fresh id is unknown to the backend, so login leads to the number dialog instead of
        // home.
        String fbid = newFbid();

        activity.findViewById(R.id.login_button).performClick();
        // Setting the profile after the click plays the part of the Facebook login completing.
        Profile.setCurrentProfile(new Profile(fbid, "Ravi", "Kumar"));
        dialogWith(R.id.et_NumberOfDialogue);

        assertEquals(fbid, tinyDB.getString(AppConstants.FB_ID));
        assertEquals("Ravi", tinyDB.getString(AppConstants.USER_FIRSTNAME));
        assertEquals("Kumar", tinyDB.getString(AppConstants.USER_LASTNAME));
        // The picture address is built from the Facebook id, not taken from the profile.
        assertEquals("https://graph.facebook.com/" + fbid + "/picture?type=normal", tinyDB.getString(AppConstants.PROFILE_DATA));
        // A new user stays on MainActivity until the number dialog registers them.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void j3_offlineLoginIsToldOnce() throws Exception {
        MainActivity activity = startMain();
        // The count covers both named services together, and exactly one failed call is expected
        // in all.
        AtomicInteger failed = failing("login", "shitgtnpurpepqp");
        Profile.setCurrentProfile(new Profile(newFbid(), "Ravi", "Kumar"));
        activity.findViewById(R.id.login_button).performClick();
        assertToldOffline(failed, 1);
    }

    @Test
    public void knownFacebookUserIsStoredAndGoesHome() throws Exception {
        // The seeded id is known to the backend, so login goes straight home with no number
        // dialog.
        signInKnownUser();

        // The backend's seeded record is copied into storage: id 1, full name, referral code and
        // the logged-in flag.
        assertEquals(1, tinyDB.getInt(AppConstants.ANDRO_USER_ID));
        assertEquals("Asha Verma", tinyDB.getString(AppConstants.ANDRO_USER_NAME));
        assertEquals("WELCOME1", tinyDB.getString(AppConstants.ANDRO_USER_REFERRAL));
        assertTrue(tinyDB.getBoolean(AppConstants.ANDRO_IS_USER_ALREADY_LOGGED_IN));
    }

    @Test
    public void j4_numberDialogRegistersTheUser() throws Exception {
        MainActivity activity = startMain();
        String fbid = newFbid();
        // numberDialogAfter stores the referral before logging in, so the registration carries it.
        Dialog dialog = numberDialogAfter(activity, "WELCOME1", fbid);
        EditText number = dialog.findViewById(R.id.et_NumberOfDialogue);

        dialog.findViewById(R.id.txt_SendCodeToNumber).performClick();
        // An empty number is rejected on the field, with no call.
        assertEquals("Please enter contact number", number.getError().toString());

        number.setText("9811122233");
        dialog.findViewById(R.id.txt_SendCodeToNumber).performClick();
        // Registration succeeds and the activity finishes into NewMainActivity.
        waitForHome(activity);

        assertFalse(dialog.isShowing());
        // The backend assigns the id, unique id and the user's own referral code prefixed ICP; the
        // balance starts at 0.00 and the picture stored at login is kept as the profile.
        assertNotEquals(0, tinyDB.getInt(AppConstants.ANDRO_USER_ID));
        assertEquals(fbid, tinyDB.getString(AppConstants.ANDRO_USER_FBID));
        assertEquals("Meera Shah", tinyDB.getString(AppConstants.ANDRO_USER_NAME));
        assertEquals("9811122233", tinyDB.getString(AppConstants.ANDRO_USER_MOBILE));
        assertEquals("0.00", tinyDB.getString(AppConstants.ANDRO_USER_BALANCE));
        assertEquals(tinyDB.getString(AppConstants.PROFILE_DATA), tinyDB.getString(AppConstants.ANDRO_USER_PROFILE));
        assertFalse(tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID).isEmpty());
        assertTrue(tinyDB.getString(AppConstants.ANDRO_USER_REFERRAL).startsWith("ICP"));
        assertTrue(tinyDB.getBoolean(AppConstants.ANDRO_IS_USER_ALREADY_LOGGED_IN));
    }

    @Test
    public void refusedRegistrationShowsTheServersReason() throws Exception {
        MainActivity activity = startMain();
        // The refused code is stored before login, so the backend rejects the registration itself
        // and sends its reason back.
        Dialog dialog = numberDialogAfter(activity, "NOPE42", newFbid());
        ((EditText) dialog.findViewById(R.id.et_NumberOfDialogue)).setText("9811122234");
        dialog.findViewById(R.id.txt_SendCodeToNumber).performClick();
        View progress = dialog.findViewById(R.id.pb_of_Number);
        // The progress bar turns INVISIBLE when the refusal has been shown.
        idleUntil(() -> progress.getVisibility() == View.INVISIBLE);

        TextView result = dialog.findViewById(R.id.txt_Result_of_Number);
        assertEquals("Referral code is invalid", result.getText().toString());
        assertColor(R.color.no_red, result);
        // The user is left unregistered and on MainActivity.
        assertFalse(tinyDB.getBoolean(AppConstants.ANDRO_IS_USER_ALREADY_LOGGED_IN));
        assertFalse(activity.isFinishing());
    }
}
