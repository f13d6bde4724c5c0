/*
 * Drives the home activity under Robolectric against the backend prepared by TestSupport. Each
 * test seeds users, earnings and payouts through TestSupport helpers, opens NewMainActivity,
 * switches tabs by clicking and idling the main looper, and uses idleUntil to wait for loading
 * views before asserting on text, lists and dialogs. The Gallery content provider serves a local
 * image, so the payout screen's screenshot pick can be answered without a device. tearDown puts
 * the backend back to answering normally after every test.
 */
package com.example.pc3.instantcashpro;

import static com.example.pc3.instantcashpro.TestSupport.assertToldOffline;
import static com.example.pc3.instantcashpro.TestSupport.earn;
import static com.example.pc3.instantcashpro.TestSupport.failing;
import static com.example.pc3.instantcashpro.TestSupport.idleUntil;
import static com.example.pc3.instantcashpro.TestSupport.laidOut;
import static com.example.pc3.instantcashpro.TestSupport.registerUser;
import static com.example.pc3.instantcashpro.TestSupport.requestPayout;
import static com.example.pc3.instantcashpro.TestSupport.signInKnownUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pc3.instantcashpro.activity.NewMainActivity;
import com.example.pc3.instantcashpro.adapter.HistoryAdp;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.fragments.HomeFragment;
import com.example.pc3.instantcashpro.service.AdHandler;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.ws.models.History;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** The home screen NewMainActivity and its screens J5, J9, J10 and J11, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Reads the same default preferences the app writes, so tests can check the stored ad ids.
     */
    private final TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());

    private NewMainActivity home;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so calls made to fail with failing don't carry over
        // to the next test.
        TestSupport.allWorking();
    }

    private NewMainActivity openHome() {
        // setup drives create, start and resume, so onCreate has already shown the home tab and
        // started AdHandler when this returns.
        home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        return home;
    }

    private void tab(int tabId) {
        home.findViewById(tabId).performClick();
        // commit in onClick runs the transaction later on the main thread; idling the looper makes
        // the new fragment's views exist before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int viewId) {
        return ((TextView) home.findViewById(viewId)).getText().toString();
    }

    /** Waits for the list screen's answer and returns its list, or null when the no-data image shows. */
    private RecyclerView listOf(int listId) throws InterruptedException {
        View progress = home.findViewById(R.id.pb);
        // Waits until the progress view is GONE, which this helper treats as the list request
        // having finished.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        RecyclerView list = home.findViewById(listId);
        boolean empty = home.findViewById(R.id.txt_NoData).getVisibility() == View.VISIBLE;
        // Checks that the two states exclude each other: the list is hidden exactly when the
        // no-data view is visible.
        assertEquals(empty ? View.GONE : View.VISIBLE, list.getVisibility());
        // laidOut makes the rows bound, so findViewHolderForAdapterPosition in rowText has view
        // holders to return.
        return empty ? null : laidOut(list);
    }

    private static String rowText(RecyclerView list, int position, int viewId) {
        // The list must come from listOf, because a row that isn't laid out has no view holder
        // here.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void j5_homeShowsTheUserAndTheBalances() throws Exception {
        registerUser("9833300011");
        // Three earn steps are expected to show as 1.50; with four giving 2.00 in j11, each step
        // counts 0.50.
        earn(3);
        openHome();

        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // getNextStartedService takes the recorded start, confirming that onCreate's startService
        // call targets AdHandler.
        assertEquals(AdHandler.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals("Meera Shah", text(R.id.tvName));
        assertEquals("9833300011", text(R.id.tvMobileNum));
        // Balance and ad ids arrive by separate requests, so the wait covers both before either is
        // asserted.
        idleUntil(() -> text(R.id.txt_CurrentBalance).length() > 0 && tinyDB.getString(AppConstants.BANNER_ID).length() > 0);
        assertEquals("₹ 1.50", text(R.id.txt_CurrentBalance));
        assertEquals("₹ 1.50", text(R.id.txt_ViewBal));
        assertEquals("₹ 0.00", text(R.id.txt_TapBal));
        assertEquals("₹ 0.00", text(R.id.txt_Withdrawal));
        // The ad ids from the adid answer are expected to be stored in the default preferences
        // under the AppConstants keys.
        assertEquals("stand-in/banner", tinyDB.getString(AppConstants.BANNER_ID));
        assertEquals("stand-in/interstitial", tinyDB.getString(AppConstants.INTERSTITIAL_ID));
        ImageView picture = home.findViewById(R.id.iv_DP);
        // The profile picture loads off the main thread; the wait ends when the decoded bitmap's
        // pixel at (48, 48) has the expected ARGB value.
        idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(48, 48) == 0xFF3B5998);
    }

    @Test
    public void offlineHomeAndHistoryAreToldOnce() throws Exception {
        registerUser("9833300015");
        // The adid, balance and history calls are made to fail, and the counter tracks those
        // failures.
        AtomicInteger failed = failing("adid", "balance", "history");
        openHome();
        // The count 2 matches the two home-screen calls made to fail, adid and balance.
        assertToldOffline(failed, 2);

        tab(R.id.tab_History);
        View progress = home.findViewById(R.id.pb);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        // The history request is the third failed call, bringing the expected count to 3.
        assertToldOffline(failed, 3);
    }

    @Test
    public void j9_historyListsThePayoutRequests() throws Exception {
        registerUser("9833300012");
        openHome();
        tab(R.id.tab_History);
        assertEquals("History", home.getSupportActionBar().getTitle().toString());
        // A newly registered user has no payouts, so listOf returns null for the no-data state.
        assertEquals(null, listOf(R.id.rv_History));

        earn(4);
        // Two payouts totalling 1.50 against an earned 2.00; the second goes to a different
        // number, which row 1 is expected to show.
        requestPayout("1.00", "9833300012");
        requestPayout("0.50", "9833300099");
        tab(R.id.tab_History);
        RecyclerView list = listOf(R.id.rv_History);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the 1.00 request, so rows are expected in the order the requests were made,
        // with a new request shown as pending.
        assertEquals("Pending!", rowText(list, 0, R.id.txt_Status));
        assertEquals("₹ 1.00", rowText(list, 0, R.id.txt_Amount));
        assertEquals("9833300099", rowText(list, 1, R.id.txt_Number));
        assertTrue(rowText(list, 1, R.id.txt_Time).length() > 0);
    }

    @Test
    public void historyRowsTellTheStatusApart() {
        // A bare Activity is enough because the adapter only needs a context to inflate rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson's lenient reader accepts the unquoted keys and single quotes in this JSON.
        History[] items = new Gson().fromJson("[{payStatus:'0',amount:'1'},{payStatus:'1',amount:'2'},{payStatus:'2',amount:'3'}]",
                History[].class);
        HistoryAdp adapter = new HistoryAdp(activity, Arrays.asList(items));
        String[] texts = {"Declined!", "Successful!", "Pending!"};
        // Expected per index: "0" declined in red, "1" successful in green, any other value
        // pending in blue.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            // A fresh holder for each row means no text colour can carry over from an earlier
            // bind.
            HistoryAdp.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(texts[i], holder.txt_Status.getText().toString());
            assertEquals(colors[i], holder.txt_Status.getCurrentTextColor());
        }
    }

    @Test
    public void j10_notificationsListAndShowTheMessage() throws Exception {
        // The signed-in known user has no notifications yet, so the first list is expected to be
        // empty.
        signInKnownUser();
        openHome();
        tab(R.id.tab_Notifications);
        assertEquals(null, listOf(R.id.rv_Notifications));

        // Registering is expected to add a welcome notification and the payout a second one,
        // giving the two rows checked below.
        registerUser("9833300013");
        earn(2);
        requestPayout("1.00", "9833300013");
        tab(R.id.tab_Notifications);
        RecyclerView list = listOf(R.id.rv_Notifications);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0, R.id.txt_Notification).startsWith("Welcome Meera Shah"));
        String payout = rowText(list, 1, R.id.txt_Notification);
        assertEquals("Your payout request of 1.00 to 9833300013 is pending", payout);

        // Tapping a row is expected to open a dialog whose message is the full notification text.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(payout, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** The gallery: hands out a screenshot file by its MediaStore DATA column, as the app reads it back. */
    public static class Gallery extends ContentProvider {
        /**
         * Resolved against the working directory, so the tests must run from the module root for
         * the file to exist.
         */
        static final File SHOT = new File("src/main/res/mipmap/ic_launcher.png").getAbsoluteFile();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The app reads the picked image's path from the DATA column, so the cursor has only
            // that column and one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{SHOT.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Served read-only for code that opens the image through the content URI rather than
            // the path.
            return ParcelFileDescriptor.open(SHOT, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Matches the PNG file served above.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Submits the form and, past the checks, answers the confirm dialog with Yes; returns the answer's dialog. */
    private AlertDialog submitAndConfirm() throws InterruptedException {
        // Precondition: the amount and screenshot checks must pass, otherwise no confirm dialog is
        // shown.
        home.findViewById(R.id.txt_SubmitReq).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View progress = home.findViewById(R.id.scroll_PB);
        // The payout form hides scroll_PB with INVISIBLE, not GONE, once its request ends.
        idleUntil(() -> progress.getVisibility() == View.INVISIBLE);
        // The dialog showing the backend's answer is now the latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j11_payoutRequestIsCheckedSentAndListed() throws Exception {
        registerUser("9833300014");
        earn(4);
        // Registers Gallery under the authority of the URI returned from the pick below.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        openHome();
        tab(R.id.tab_Withdraw);
        EditText amount = home.findViewById(R.id.et_Amount);
        assertEquals("9833300014", text(R.id.et_Mobile));

        home.findViewById(R.id.txt_SubmitReq).performClick();
        // An empty amount is caught first, as a field error, before the screenshot check.
        assertEquals("Please Enter Amount", amount.getError().toString());
        amount.setText("5");
        home.findViewById(R.id.txt_SubmitReq).performClick();
        // With an amount but no screenshot, the refusal comes as a toast instead.
        assertEquals("Please Upload 5 Star Rating Screenshot!", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.txt_UploadBarcode).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Answers the pick with a content URI that the Gallery provider resolves.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
        assertEquals("Upload Success!", text(R.id.txt_UploadResult));

        // Four earn steps give 2.00, so 5 is refused by the backend after confirming, not by a
        // check on the device.
        assertEquals("Insufficient balance: you have 2.00", message(submitAndConfirm()));
        amount.setText("1.50");
        // 1.50 is within the 2.00 balance, so the request is accepted.
        assertTrue(message(submitAndConfirm()).startsWith("Congratulations! Your request has been accepted."));

        tab(R.id.tab_History);
        RecyclerView history = listOf(R.id.rv_History);
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("₹ 1.50", rowText(history, 0, R.id.txt_Amount));
        tab(R.id.tab_Notifications);
        // Two notifications are expected: the registration welcome and this payout.
        assertEquals(2, listOf(R.id.rv_Notifications).getAdapter().getItemCount());
    }

    @Test
    public void howToUseShowsItsDialog() {
        openHome();
        tab(R.id.tab_Withdraw);
        home.findViewById(R.id.txt_HowToUse).performClick();
        // The how-to link is expected to open a dialog showing the usage note.
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Note : Make sure that you have completed your KYC"));
    }
}
