/*
 * Tests slib's activity layer through the diary's own screens. It covers the password switch and
 * the password layer that the switch puts over the editor. It also checks that a page refreshes
 * when its tab is tapped, and that back closes a page's bubble before finishing the activity. The
 * password lives in SConfigsBase, which the switch, the editor and these tests all read or write.
 */
package com.velsadex.slib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velsadex.qdiary.AppTest;
import com.velsadex.qdiary.EditActivity;
import com.velsadex.qdiary.MainActivity;
import com.velsadex.qdiary.NoDiaryHintBubble;
import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SPwdProtSwitcher;

import org.junit.Test;

import java.time.Duration;

/** Rules of the slib activity framework: password layer, tab changes, back. */
public class SlibFrameworkTest extends AppTest {
    @Test
    public void passwordLayerHidesEntryUntilRightPasswordAndSwitchOffClearsIt() {
        MainActivity main = startMain();
        main.scrollToPage(2);
        SPwdProtSwitcher sw = main.findViewById(R.id.pps_me_password_protection);
        // Turning the switch on opens SPasswordActivity; the switch shows as selected once that
        // screen's result, with password 1234, has been returned.
        sw.performClick();
        SPasswordActivity pwd = next(main, SPasswordActivity.class);
        ((EditText) pwd.findViewById(R.id.slib_pwd_input)).setText("1234");
        tap(pwd, R.id.slib_pwd_ok);
        returnResult(pwd, main);
        assertTrue(sw.isSelected());

        EditActivity edit = openEdit(main);
        View lay = edit.findViewById(R.id.lay_edit_password_protect);
        EditText input = lay.findViewById(R.id.slib_pwd_input);
        // A wrong password keeps the layer visible, and the right one hides it with GONE.
        input.setText("12");
        tap(edit, R.id.slib_pwd_ok);
        assertEquals(View.VISIBLE, lay.getVisibility());
        input.setText("1234");
        tap(edit, R.id.slib_pwd_ok);
        assertEquals(View.GONE, lay.getVisibility());

        // Turning the switch off opens no password screen: it clears the stored password to an
        // empty string, and a new editor no longer shows the layer.
        sw.performClick();
        assertFalse(sw.isSelected());
        assertEquals("", SConfigsBase.getPassword());
        assertTrue(openEdit(main).findViewById(R.id.lay_edit_password_protect).getVisibility() != View.VISIBLE);
    }

    @Test
    public void tabTapUpdatesTheShownPage() {
        MainActivity main = startMain();
        // The password is set behind the page's back, so the switch keeps its old state until the
        // Me tab is tapped and the page refreshes.
        SConfigsBase.setPassword("1");
        SPwdProtSwitcher sw = main.findViewById(R.id.pps_me_password_protection);
        assertFalse(sw.isSelected());
        findText(main.getWindow().getDecorView(), main.getString(R.string.me)).performClick();
        idle();
        assertTrue(sw.isSelected());
    }

    @Test
    public void backClosesThePageBubbleFirstThenFinishes() {
        MainActivity main = startMain();
        main.scrollToPage(1);
        // 400 ms of main-looper time lets the calendar page settle before a cell is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View calendar = main.findViewById(R.id.scv_calendar_view);
        ((View) findText(calendar, "1").getParent().getParent()).performClick();
        idle();
        NoDiaryHintBubble bubble = main.findViewById(R.id.lay_calendar_ndh_bub);
        assertTrue(bubble.isShowing());
        // The first back only closes the bubble and leaves the activity running; the second back
        // finishes it.
        main.onBackPressed();
        assertFalse(bubble.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Starts the editor from code instead of a tap and returns the started activity.
     */
    private static EditActivity openEdit(MainActivity main) {
        EditActivity.startActivityForResult(main, -1, 0);
        return next(main, EditActivity.class);
    }
}
