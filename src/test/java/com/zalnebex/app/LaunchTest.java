/*
 * Launches the main screen the way the launcher would and checks its title, tabs, navigation
 * switch and banner placement. It then draws the whole window into a bitmap and writes it out as a
 * PNG. Native graphics mode makes Robolectric render real pixels, so the saved picture shows the
 * screen instead of a blank image.
 */
package com.zalnebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does and saves a picture of its main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        Screens.prepare();
        Activity activity = Screens.launch();
        assertTrue(activity instanceof MainActivity);
        assertEquals("Call Recorder", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Inbox", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Saved", ((TextView) strip.getChildAt(1)).getText().toString());
        // The navigation switch is expected to start checked.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.nav_switch)).isChecked());
        // The Audience Network banner stands beside AdMob's.
        ViewGroup adParent = (ViewGroup) activity.findViewById(R.id.ad_view).getParent();
        // Only the last child of the ad view's parent is checked, so that banner must be the final
        // one added there.
        assertTrue(adParent.getChildAt(adParent.getChildCount() - 1) instanceof com.facebook.ads.AdView);

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if either size is zero, so launch must already have laid out the
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening fails if target does not
        // exist; try-with-resources closes the stream even if compress throws, and PNG ignores the
        // quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
