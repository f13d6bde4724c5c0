/*
 * Checks that the package's launcher intent starts MainActivity and that its splash shows the
 * icon, app name and start text, then waits until the splash's progress view is gone. The printed
 * line is informational and asserts nothing.
 */
package com.example.pc3.instantcashpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pc3.instantcashpro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentShowsTheSplash() throws Exception {
        // Resolved through the merged manifest, so this fails if the launcher intent filter moves
        // to another activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.pc3.instantcashpro");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ImageView icon = activity.findViewById(R.id.iv_AppIcon);
        TextView title = activity.findViewById(R.id.txt_AppName);
        TextView started = activity.findViewById(R.id.txt_OR);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(icon.getDrawable() != null);
        assertEquals("Instant Cash Pro", title.getText().toString());
        assertEquals("Let's get started", started.getText().toString());
        // mainProgress going GONE is taken as the splash having finished its check with the
        // backend.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.mainProgress).getVisibility() == View.GONE);
        System.out.println("First screen, version checked by the backend: " + title.getText() + " / " + started.getText());
    }
}
