/*
 * Launches the app the way a home screen does: it resolves the package's launch intent and builds
 * whatever activity that intent names. It then records the visible texts and saves a PNG
 * screenshot of the first screen. The checks require that activity to be MainActivity, showing the
 * Diary, Calendar and Me tabs and the empty-list phrase. NATIVE graphics mode lets root.draw
 * produce real pixels.
 */
package com.velsadex.qdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The README's start command: launches the app as the launcher does, prints its texts, saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
    @Test
    public void launcherOpensDiaryWithThreeTabsAndEmptyList() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velsadex.qdiary");
        // The class comes from the manifest's launcher entry rather than being named here, so the
        // first assertion below checks which class it was.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Texts on screen: " + texts);
        // The bitmap takes the decor view's laid-out size. The PNG path is relative to the working
        // directory, and FileOutputStream throws if the target directory is missing.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/qdiary-start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/qdiary-start.png");

        assertEquals(MainActivity.class, cls);
        assertTrue(texts.contains("Diary"));
        assertTrue(texts.contains("Calendar"));
        assertTrue(texts.contains("Me"));
        assertTrue(texts.contains(activity.getString(R.string.empty_phrase)));
    }

    /**
     * Collects the text of each visible, non-empty TextView in depth-first order. A view that is
     * not VISIBLE is skipped together with its whole subtree, so texts on hidden views are left
     * out.
     */
    private static void collectTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
