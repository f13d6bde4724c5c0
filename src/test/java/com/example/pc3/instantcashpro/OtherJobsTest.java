/*
 * Exercises four smaller parts: MyFirebaseMessagingService's plain and picture notifications,
 * AdHandler's reset of the task tap count late in the day, TextViewCustom's typeface attribute,
 * and the tap counter behind the home screen's ad banners. Notifications are read from the shadow
 * NotificationManager, and the reset runs on Robolectric's clock set a few seconds before the
 * reset time. Banner taps are sent as touch events through the window, so they reach the banner
 * the way a finger would.
 */
package com.example.pc3.instantcashpro;

import static com.example.pc3.instantcashpro.TestSupport.idleUntil;
import static com.example.pc3.instantcashpro.TestSupport.registerUser;
import static com.example.pc3.instantcashpro.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pc3.instantcashpro.Application.MyFirebaseMessagingService;
import com.example.pc3.instantcashpro.activity.MainActivity;
import com.example.pc3.instantcashpro.activity.NewMainActivity;
import com.example.pc3.instantcashpro.constants.AppConstants;
import com.example.pc3.instantcashpro.service.AdHandler;
import com.example.pc3.instantcashpro.utilities.TinyDB;
import com.example.pc3.instantcashpro.views.TextViewCustom;
import com.example.pc3.instantcashpro.views.TypeFaceProvider;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

/** J12 push message, J13 daily reset, J14 custom typeface and J15 banner tap counter. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    /**
     * JUnit makes a new instance per test, so these initialisers pick up each test's own
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final TinyDB tinyDB = new TinyDB(app);

    @Test
    public void j12_pushMessageShowsANotificationThatOpensTheApp() {
        Intent delivery = new Intent(app, MyFirebaseMessagingService.class).putExtra("message", "Your payout is on its way");
        // The message goes in as an intent extra and is handled through startCommand, since
        // Robolectric does not deliver pushes itself.
        Robolectric.buildService(MyFirebaseMessagingService.class, delivery).create().startCommand(0, 1);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Your payout is on its way", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Instant Cash Pro", notification.extras.getString(Notification.EXTRA_TITLE));
        // The content intent names MainActivity, so tapping the notification opens the app at its
        // start screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void j12_pictureNotificationOpensItsPicture() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        String picture = "https://graph.facebook.com/100001/picture";
        // An inner class, so it is created through the service instance; its notification is
        // posted later, hence the wait below.
        service.new generatePictureStyleNotification(service, "Payout", "Your payout is on its way", picture).execute();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your payout is on its way", notification.extras.getString(Notification.EXTRA_TEXT));
        // Here the content intent carries the picture address as its data rather than naming an
        // activity.
        assertEquals(picture, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    @Config(instrumentedPackages = "com.example.pc3.instantcashpro.service")
    public void j13_adHandlerResetsTheTaskTapsAt2355() {
        Calendar clock = Calendar.getInstance();
        clock.setTimeInMillis(System.currentTimeMillis());
        // A day ahead keeps the faked time later than the real one; 23:54:50 is ten seconds before
        // the 23:55 reset.
        clock.add(Calendar.DAY_OF_MONTH, 1);
        clock.set(Calendar.HOUR_OF_DAY, 23);
        clock.set(Calendar.MINUTE, 54);
        clock.set(Calendar.SECOND, 50);
        SystemClock.setCurrentTimeMillis(clock.getTimeInMillis());
        // A non-zero count, so the reset is visible.
        tinyDB.putInt(AppConstants.TAP_RESTRICTION_FOR_TASKS, 7);

        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // NewMainActivity starts AdHandler, and Robolectric only records that start, so the
        // service is run by hand from the same intent.
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(AdHandler.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(AdHandler.class, start).create().startCommand(0, 1);

        // At 23:55:20 the count is still 7; by 23:55:50 it is cleared, and the test pins both
        // sides of that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(7, tinyDB.getInt(AppConstants.TAP_RESTRICTION_FOR_TASKS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, tinyDB.getInt(AppConstants.TAP_RESTRICTION_FOR_TASKS));
    }

    @Test
    public void j14_textViewCustomTakesTheTypefaceItsAttributeNames() throws Exception {
        MainActivity activity = startMain();
        TextView title = activity.findViewById(R.id.txt_AppName);
        // assertSame needs TypeFaceProvider to return the same instance for the same path, which
        // the title's attribute also names.
        Typeface font = TypeFaceProvider.getTypeFace(activity, "fonts/DejaVuSans-Bold.ttf");
        assertSame(font, title.getTypeface());

        // With no attributes, TextViewCustom keeps the default TextView typeface instead.
        TextViewCustom plain = new TextViewCustom(activity, null);
        assertNotSame(font, plain.getTypeface());
        assertEquals(new TextView(activity).getTypeface(), plain.getTypeface());
    }

    /**
     * Depth-first search for the first NativeExpressAdView under a view, the view itself included;
     * returns null if there is none.
     */
    private static NativeExpressAdView bannerIn(View view) {
        if (view instanceof NativeExpressAdView) {
            return (NativeExpressAdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NativeExpressAdView banner = bannerIn(((ViewGroup) view).getChildAt(i));
                if (banner != null) {
                    return banner;
                }
            }
        }
        return null;
    }

    /** A finger's tap: down and up at the view's centre, sent through its window. */
    private static void tap(View view) {
        int[] at = new int[2];
        // Coordinates are window-relative because the events enter at the root view and are routed
        // down to whatever lies under the centre.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            // Each event is recycled right after dispatch, as obtain takes it from a shared pool.
            event.recycle();
        }
        // Runs work the tap posted, such as storing the new count.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j15_bannerTapsCountUpToThree() throws Exception {
        // Only a registered user gets to NewMainActivity with its tabs.
        registerUser("9855500011");
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        View container = home.findViewById(R.id.container);
        // Each of the five tabs puts its own banner into the container.
        for (int tab : new int[]{R.id.tab_Home, R.id.tab_Tasks, R.id.tab_Withdraw, R.id.tab_History, R.id.tab_Notifications}) {
            home.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A banner still at zero height is not laid out yet, and a tap at its centre would
            // miss it.
            idleUntil(() -> bannerIn(container) != null && bannerIn(container).getHeight() > 0);
            // Resetting per tab checks each tab's banner from zero.
            tinyDB.putInt(AppConstants.TAP_RESTRICTION, 0);
            // Three taps count 1, 2, 3; a fourth leaves the count at 3, its cap.
            for (int expected : new int[]{1, 2, 3, 3}) {
                tap(bannerIn(container));
                assertEquals(expected, tinyDB.getInt(AppConstants.TAP_RESTRICTION));
            }
        }
    }
}
