/*
 * Shared helpers that drive the app's activities and its VolleyService under Robolectric and wait
 * for backend answers, which reach the main looper from Volley's own threads. idleUntil underlies
 * every wait: it runs the main looper, or draws a frame while the choreographer is paused, then
 * sleeps briefly, until a condition holds or 15 s of real time pass. The sign-up helpers build on
 * one another, from startMain through numberDialogAfter to registerUser, and post sends requests
 * as whichever user is stored. failing and allWorking swap VolleyService's static request queue by
 * reflection, so a test that calls failing must call allWorking afterwards.
 */
package com.example.pc3.instantcashpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.example.pc3.instantcashpro.activity.MainActivity;
import com.example.pc3.instantcashpro.activity.NewMainActivity;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.ws.VolleyService;
import com.example.pc3.instantcashpro.ws.api.data.VolleyMultipartRequest;
import com.example.pc3.instantcashpro.ws.interfaces.VolleyResponseListener;
import com.example.pc3.instantcashpro.ws.models.Response;
import com.facebook.Profile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Helpers for tests that wait on the backend stand-in, whose answers come through the main looper. */
final class TestSupport {

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Real time, not looper time, since Volley's network threads run on the real clock.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the backend stand-in did not answer in time");
            }
            // While frames are paused a plain idle does not move the clock, so no frame would be
            // drawn; one 16 ms frame step is taken instead.
            if (ShadowChoreographer.isPaused()) {
                frames(1);
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The real sleep lets Volley's threads deliver an answer between looper passes.
            Thread.sleep(10);
        }
    }

    /** Moves the clock on by the given number of frames; while the choreographer is paused, only this draws them. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // 16 ms per frame, so 250 frames advance about 4 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Starts MainActivity and waits for the backend's answer to its version check. */
    static MainActivity startMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.mainProgress);
        // mainProgress turns GONE once the version answer has been handled.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    static Dialog dialogWith(int viewId) throws InterruptedException {
        // Looks only at the latest dialog, since earlier ones may still exist within the same
        // test.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void waitForHome(MainActivity activity) throws InterruptedException {
        idleUntil(activity::isFinishing);
        // Checked after the finish, when the start of NewMainActivity has been recorded.
        assertEquals(NewMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static String newFbid() {
        // nanoTime gives a different id on each call within a run, so the backend sees a new user.
        return "fb" + System.nanoTime();
    }

    /** Signs a new Facebook user in after the given referral code and returns the number dialog. */
    static Dialog numberDialogAfter(MainActivity activity, String referral, String fbid) throws InterruptedException {
        // Stored before the click, since registration reads the referral from storage.
        new TinyDB(activity).putString(AppConstants.REFERREL_CODE, referral);
        Profile.setCurrentProfile(new Profile(fbid, "Meera", "Shah"));
        activity.findViewById(R.id.login_button).performClick();
        return dialogWith(R.id.et_NumberOfDialogue);
    }

    /** Registers a new user through MainActivity, as the app does, and leaves it stored. */
    static void registerUser(String mobile) throws InterruptedException {
        // Cleared first so MainActivity goes through sign-up even if a user is already stored.
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean(AppConstants.ANDRO_IS_USER_ALREADY_LOGGED_IN, false);
        MainActivity activity = startMain();
        Dialog dialog = numberDialogAfter(activity, "WELCOME1", newFbid());
        ((EditText) dialog.findViewById(R.id.et_NumberOfDialogue)).setText(mobile);
        dialog.findViewById(R.id.txt_SendCodeToNumber).performClick();
        waitForHome(activity);
        // Drops the home intent, so later checks of started activities see only their own.
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Signs the backend's seeded user in through MainActivity, which then goes home. */
    static void signInKnownUser() throws InterruptedException {
        MainActivity activity = startMain();
        // An id the backend already knows, so no number dialog appears.
        Profile.setCurrentProfile(new Profile("100001", "Asha", "Verma"));
        activity.findViewById(R.id.login_button).performClick();
        waitForHome(activity);
    }

    /** Posts through the app's VolleyService for the stored user and waits for the parsed answer. */
    static Response post(String url, HashMap<String, String> params) throws InterruptedException {
        return post(url, params, null, Response.class);
    }

    /** As post, parsed into the given class, multipart with the given file parts when there are any. */
    static <T> T post(String url, HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> files,
                      Class<T> type) throws InterruptedException {
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        // Added to the caller's map, so the caller passes only the service's own fields.
        params.put("user_id", String.valueOf(tinyDB.getInt(AppConstants.ANDRO_USER_ID)));
        params.put("unique_id", tinyDB.getString(AppConstants.ANDRO_USER_UNIQUE_ID));
        AtomicReference<Object> answer = new AtomicReference<>();
        VolleyResponseListener listener = new VolleyResponseListener() {
            @Override
            public void onResponse(Object response, String message, boolean success, VolleyError error) {
                // The error is kept on failure so the wait ends either way; the cast below then
                // throws ClassCastException and fails the test.
                answer.set(success ? response : error);
            }
        };
        // Without file parts a plain post is sent; with them a multipart upload.
        if (files == null) {
            VolleyService.PostMethod(url, type, params, listener);
        } else {
            VolleyService.PostMethodForImageUpload(url, type, params, listener, files);
        }
        idleUntil(() -> answer.get() != null);
        return type.cast(answer.get());
    }

    /** Credits the stored user with the given number of timer tasks. */
    static void earn(int tasks) throws InterruptedException {
        for (int i = 0; i < tasks; i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("task", "1");
            // Each call credits one timer task, and status 1 means the backend accepted it.
            assertEquals("1", post("http://backend.example/service/work", params).getStatus());
        }
    }

    /** Lays the list out on a phone-sized screen, so that its rows can be read and tapped. */
    static RecyclerView laidOut(RecyclerView list) {
        // Exact 480x800 specs make the RecyclerView bind the rows that fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Asks for a payout of the stored user, with a screenshot. */
    static void requestPayout(String amount, String mobile) throws InterruptedException {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("mobile", mobile);
        Map<String, VolleyMultipartRequest.DataPart> files = new HashMap<>();
        // A small JPEG-typed part under the barcode key.
        files.put("barcode", new VolleyMultipartRequest.DataPart("shot.jpg", new byte[]{1, 2, 3}, "image/jpeg"));
        assertEquals("1", post("https://backend.example/service/moneyreq", params, files, Response.class).getStatus());
    }

    /** Makes the app's calls to the given services fail as with no network, and counts them; others go through. */
    static AtomicInteger failing(String... services) throws Exception {
        AtomicInteger failed = new AtomicInteger();
        // Calls to services not named still go over a real network stack, so they reach the
        // backend.
        BasicNetwork network = new BasicNetwork(new HurlStack());
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            // Matched by URL suffix, so each name must be the last path segment.
            if (Arrays.stream(services).noneMatch(service -> request.getUrl().endsWith("/service/" + service))) {
                return network.performRequest(request);
            }
            failed.incrementAndGet();
            // NoConnectionError is what the app turns into its offline toast.
            throw new NoConnectionError();
        });
        // Started before installing, so requests the app adds are processed at once.
        queue.start();
        setRequestQueue(queue);
        return failed;
    }

    /** Gives the app a new working request queue, as at its start. */
    static void allWorking() throws Exception {
        setRequestQueue(null);
    }

    private static void setRequestQueue(RequestQueue queue) throws Exception {
        Field field = VolleyService.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        // Stops the old queue's threads before replacing it, so they do not keep running beside
        // the new one.
        if (field.get(null) != null) {
            ((RequestQueue) field.get(null)).stop();
        }
        field.set(null, queue);
    }

    /** Waits until the app says that it is offline, then checks that the failed calls were made once each. */
    static void assertToldOffline(AtomicInteger failed, int calls) throws InterruptedException {
        // Waits for at least the given count; the equality check then rejects any extra retries.
        idleUntil(() -> failed.get() >= calls && "No internet connection! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(calls, failed.get());
    }
}
