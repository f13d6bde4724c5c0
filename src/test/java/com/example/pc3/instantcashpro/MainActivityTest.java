package com.example.pc3.instantcashpro;

import static com.example.pc3.instantcashpro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.pc3.instantcashpro.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity startAnswered() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.mainProgress);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void currentVersionLetsTheSplashGoOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = startAnswered();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLinear).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_Enter_Referral).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void otherVersionShowsTheUpdateDialog() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        startAnswered();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update available! Please update app before proceed.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
