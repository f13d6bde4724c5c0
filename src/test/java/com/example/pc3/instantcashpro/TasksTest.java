/*
 * Checks the Tasks tab's challenge grid and the two task screens it leads to, against the backend.
 * Each test registers a user through MainActivity and may credit timer tasks with
 * TestSupport.earn, then opens the grid in NewMainActivity and lays it out so its cells exist. The
 * challenge service's next number picks the cell to tap, and the IS_CLICK_TASK flag the grid
 * stores makes MakeTaskReadyActivity either show an ad dialog or hand over to TimerTaskActivity.
 * Success on either screen shows a toast and starts NewMainActivity, after which the balance and
 * the next challenge number are read back from the backend.
 */
package com.example.pc3.instantcashpro;

import static com.example.pc3.instantcashpro.TestSupport.assertToldOffline;
import static com.example.pc3.instantcashpro.TestSupport.earn;
import static com.example.pc3.instantcashpro.TestSupport.failing;
import static com.example.pc3.instantcashpro.TestSupport.frames;
import static com.example.pc3.instantcashpro.TestSupport.idleUntil;
import static com.example.pc3.instantcashpro.TestSupport.laidOut;
import static com.example.pc3.instantcashpro.TestSupport.post;
import static com.example.pc3.instantcashpro.TestSupport.registerUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pc3.instantcashpro.activity.MakeTaskReadyActivity;
import com.example.pc3.instantcashpro.activity.NewMainActivity;
import com.example.pc3.instantcashpro.activity.TimerTaskActivity;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.ws.models.Challenge;
import com.example.pc3.instantcashpro.ws.models.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The challenge jobs J6 (the grid), J7 (click task) and J8 (timer task), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Shares storage with the activities under test, so flags and counts they write can be checked
     * or preset.
     */
    private final TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        // Puts a working request queue back after tests that made services fail.
        TestSupport.allWorking();
    }

    /** Opens the Tasks tab and waits for the challenge grid. */
    private RecyclerView challengeGrid() throws InterruptedException {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.tab_Tasks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = home.findViewById(R.id.rv_Challenge);
        // The adapter is set only when the challenge answer arrives; laidOut then gives the list a
        // size, so its rows are bound.
        idleUntil(() -> grid.getAdapter() != null);
        return laidOut(grid);
    }

    private static View cell(RecyclerView grid, int position) {
        // Works only for rows inside the laid-out 480x800 area; positions 0 to 3 used here fall
        // within it.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the next challenge of the stored user and returns the intent it started. */
    private Intent startNextChallenge() throws InterruptedException {
        RecyclerView grid = challengeGrid();
        // The task field is the 1-based number of the next challenge: after earn(2) it is 3, so
        // cell 2 is tapped.
        int next = Integer.parseInt(post("http://backend.example/service/challenge", new HashMap<>(), null, Challenge.class).getTask());
        cell(grid, next - 1).performClick();
        // The grid's start is recorded on the application's shadow, not the activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    /** Waits for the app to go home after a task, as both task screens do on success. */
    private static void waitForTaskDone() throws InterruptedException {
        // The success toast is the signal; the start of NewMainActivity is checked once it shows.
        idleUntil(() -> "Task Completed Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertStarted(NewMainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Response balance() throws InterruptedException {
        // Empty params are enough, because post adds the stored user's id and unique id.
        return post("http://backend.example/service/balance", new HashMap<>());
    }

    @Test
    public void j6_gridShowsDoneNextAndLockedChallenges() throws Exception {
        registerUser("9844400011");
        // Two credited timer tasks make challenges 1 and 2 done and 3 the next one.
        earn(2);
        RecyclerView grid = challengeGrid();

        assertEquals(30, grid.getAdapter().getItemCount());
        // The grid's answer also stores the task timer value.
        assertEquals("3000", tinyDB.getString(AppConstants.TASK_TIMER));
        int[] images = {R.drawable.green_tick, R.drawable.green_tick, R.drawable.yellow_eye, R.drawable.red_lock};
        for (int i = 0; i < images.length; i++) {
            ImageView image = cell(grid, i).findViewById(R.id.iv_Image);
            // Compared by constant state, because each getDrawable call makes a new Drawable
            // sharing one state; cells 0 and 1 are ticked, 2 is the open next one and 3 is locked.
            assertEquals(grid.getContext().getDrawable(images[i]).getConstantState(), image.getDrawable().getConstantState());
        }

        // Done and locked cells only show a toast and start nothing.
        cell(grid, 0).performClick();
        assertEquals("Challenge is completed", ShadowToast.getTextOfLatestToast());
        cell(grid, 3).performClick();
        assertEquals("Challenge is locked", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        cell(grid, 2).performClick();
        assertStarted(MakeTaskReadyActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Challenge 3 is a click task, so the grid stores the flag true before starting the
        // screen.
        assertTrue(tinyDB.getBoolean(AppConstants.IS_CLICK_TASK));
    }

    @Test
    public void j6_offlineChallengesAreToldOnce() throws Exception {
        registerUser("9844400015");
        AtomicInteger failed = failing("challenge");
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Opening the tab makes the single challenge call, which fails.
        home.findViewById(R.id.tab_Tasks).performClick();
        assertToldOffline(failed, 1);
    }

    /** Accepts the click task, clicks the ad it shows and returns the ad's dialog. */
    private static Dialog clickTheAd(MakeTaskReadyActivity activity) {
        activity.findViewById(R.id.tv_AcceptChallenge).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        return ad;
    }

    @Test
    public void j7_clickTaskCountsWhenTheAdIsClosedAfterTheTimer() throws Exception {
        registerUser("9844400012");
        earn(2);
        // Challenge 3 is the next one, and its intent is reused for both attempts below.
        Intent task = startNextChallenge();
        MakeTaskReadyActivity activity = Robolectric.buildActivity(MakeTaskReadyActivity.class, task).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Click on ad : Yes", ((TextView) activity.findViewById(R.id.tv_ClickTask)).getText().toString());

        // Closing the ad right after the click, before the timer has run, fails the task yet still
        // counts one task tap.
        clickTheAd(activity).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Task NOT completed successfully! Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tinyDB.getInt(AppConstants.TAP_RESTRICTION_FOR_TASKS));

        MakeTaskReadyActivity second = Robolectric.buildActivity(MakeTaskReadyActivity.class, task).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = clickTheAd(second);
        // Four seconds of looper time lets the timer run out before the ad is closed, so this
        // attempt is credited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ad.dismiss();
        waitForTaskDone();
        // Now two task taps, click earnings of 0.50 and challenge 4 next.
        assertEquals(2, tinyDB.getInt(AppConstants.TAP_RESTRICTION_FOR_TASKS));
        assertEquals("0.50", balance().getBalance().getClick());
        assertEquals("4", post("http://backend.example/service/challenge", new HashMap<>(), null, Challenge.class).getTask());
    }

    @Test
    public void clickTaskStopsAtTheDailyLimitAndTimerTaskGoesOn() throws Exception {
        registerUser("9844400013");
        earn(2);
        Intent task = startNextChallenge();
        // A task tap count of 15 is enough to hit the daily limit.
        tinyDB.putInt(AppConstants.TAP_RESTRICTION_FOR_TASKS, 15);
        MakeTaskReadyActivity limited = Robolectric.buildActivity(MakeTaskReadyActivity.class, task).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog before = ShadowDialog.getLatestDialog();
        limited.findViewById(R.id.tv_AcceptChallenge).performClick();
        assertTrue(limited.isFinishing());
        // The latest dialog is the same object, so no ad dialog was opened at the limit.
        assertTrue(before == ShadowDialog.getLatestDialog());

        // With the flag cleared the same intent becomes a timer task, labelled NO, and accepting
        // it starts TimerTaskActivity despite the limit.
        tinyDB.putBoolean(AppConstants.IS_CLICK_TASK, false);
        MakeTaskReadyActivity timer = Robolectric.buildActivity(MakeTaskReadyActivity.class, task).setup().get();
        assertEquals("Click on ad : NO", ((TextView) timer.findViewById(R.id.tv_ClickTask)).getText().toString());
        timer.findViewById(R.id.tv_AcceptChallenge).performClick();
        assertStarted(TimerTaskActivity.class, shadowOf(timer).getNextStartedActivity());
    }

    /** Opens the timer task and waits for its banner. */
    private static TimerTaskActivity openTimer(Intent timerTask) throws InterruptedException {
        TimerTaskActivity timer = Robolectric.buildActivity(TimerTaskActivity.class, timerTask).setup().get();
        View timerView = timer.findViewById(R.id.linear_Timer);
        // linear_Timer becomes visible once the banner has loaded; only then does the timer run.
        idleUntil(() -> timerView.getVisibility() == View.VISIBLE);
        return timer;
    }

    @Test
    public void j8_timerTaskCountsOnceTheBannerHasLoadedAndTheTimerRan() throws Exception {
        registerUser("9844400014");
        Intent ready = startNextChallenge();
        // Without credits challenge 1 is next, and it is a timer task.
        assertFalse(tinyDB.getBoolean(AppConstants.IS_CLICK_TASK));
        MakeTaskReadyActivity activity = Robolectric.buildActivity(MakeTaskReadyActivity.class, ready).setup().get();
        activity.findViewById(R.id.tv_AcceptChallenge).performClick();
        Intent timerTask = shadowOf(activity).getNextStartedActivity();

        // The timer's fade loop never ends: frames are drawn only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Backing out before the banner has loaded fails the task and finishes the screen.
        TimerTaskActivity early = Robolectric.buildActivity(TimerTaskActivity.class, timerTask).setup().get();
        early.onBackPressed();
        assertEquals("Task NOT Completed Successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(early.isFinishing());

        // The first timer is left by back before any credit; the second runs 250 frames of 16 ms,
        // about 4 s, so its credit call fails once.
        AtomicInteger failed = failing("work");
        openTimer(timerTask).onBackPressed();
        openTimer(timerTask);
        frames(250);
        assertToldOffline(failed, 1);
        // Restored before the final run, so its credit call reaches the backend.
        TestSupport.allWorking();

        openTimer(timerTask);
        frames(250);
        waitForTaskDone();
        // Impression earnings of 0.50 and challenge 2 next show the timer task was credited.
        assertEquals("0.50", balance().getBalance().getImpression());
        assertEquals("2", post("http://backend.example/service/challenge", new HashMap<>(), null, Challenge.class).getTask());
    }
}
