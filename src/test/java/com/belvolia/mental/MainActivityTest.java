/*
 * Checks MainActivity's tab bar and its start-up version check against the stub. Some tests change
 * the version the stub reports, and resetVersion restores 1.1.0 without force after each test so
 * later tests see the normal update dialog. updateDialog waits for any dialog to appear, and
 * assertTab waits for the expected fragment before checking every tab's icon and label colour.
 */
package com.belvolia.mental;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolia.mental.util.UserManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @After
    public void resetVersion() {
        // Restores the stub's version so the next test starts with an optional update on offer.
        control("stub/version?versionName=1.1.0&force=N");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog updateDialog() {
        // The version check replies asynchronously, so the dialog shows up only after that reply.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Four tabs, home selected; the server's newer version shows the update dialog. */
    @Test
    public void startShowsHomeTabAndOffersUpdate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog();
        assertTab(activity, 0, FragmentIndex.class);
        assertEquals("发现新版本1.1.0\n修复已知问题，优化答题体验", text(dialog, R.id.tv_content));
        assertEquals("下次再说", text(dialog, R.id.tv_left));
        assertEquals("立刻升级", text(dialog, R.id.tv_right));
        // The left button of an optional update closes the dialog and leaves the app running.
        dialog.findViewById(R.id.tv_left).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forcedUpdateExitsAndLatestVersionShowsNothing() {
        // With force Y the left button reads exit and finishes the activity.
        control("stub/version?force=Y");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog();
        assertEquals("退出", text(dialog, R.id.tv_left));
        dialog.findViewById(R.id.tv_left).performClick();
        assertTrue(activity.isFinishing());

        // Clears the recorded dialogs so the null check below sees only what this second start
        // shows.
        ShadowDialog.reset();
        control("stub/version?versionName=1.0.0&force=N");
        // With version 1.0.0 reported, no update dialog may appear once replies have settled.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForReplies();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Each tab shows its fragment and colours its icon and label; the user tab asks for login; resume goes home once logged out. */
    @Test
    public void tabsSwitchFragmentsAndUserTabNeedsLogin() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.view_period).performClick();
        assertTab(activity, 2, FragmentPeriod.class);
        activity.findViewById(R.id.view_mall).performClick();
        assertTab(activity, 1, FragmentCase.class);
        // Logged out, the user tab starts the login screen and leaves the previous tab selected.
        activity.findViewById(R.id.view_set).performClick();
        assertEquals(UserLoginActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        assertTab(activity, 1, FragmentCase.class);
        activity.findViewById(R.id.view_index).performClick();
        assertTab(activity, 0, FragmentIndex.class);

        // After logging in, the same tap shows the user fragment.
        login();
        activity.findViewById(R.id.view_set).performClick();
        assertTab(activity, 3, FragmentUser.class);
        waitForReplies();
        UserManager.shareInstance().logout();
        // A pause and resume after logout must send the screen back to the home tab.
        controller.pause().resume();
        assertTab(activity, 0, FragmentIndex.class);
    }

    private static void assertTab(MainActivity activity, int selected, Class<?> fragment) {
        // Waits for the fragment swap first, since the icon and colour checks assume it has
        // happened.
        waitFor(() -> fragment.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder)));
        int[] icons = {R.id.iv_index, R.id.iv_mall, R.id.iv_period, R.id.iv_set};
        int[] labels = {R.id.tv_index, R.id.tv_mall, R.id.tv_period, R.id.tv_set};
        // Row 0 holds each tab's plain drawable and row 1 its selected variant, listed in tab
        // order index, mall, period, set.
        int[][] images = {{R.drawable.img_menu_index, R.drawable.img_menu_skill, R.drawable.img_menu_mall, R.drawable.img_menu_set},
                {R.drawable.img_menu_index_s, R.drawable.img_menu_skill_s, R.drawable.img_menu_mall_s, R.drawable.img_menu_set_s}};
        for (int i = 0; i < 4; i++) {
            // on picks the selected drawable row and colour for the one selected tab and the plain
            // ones for the others.
            int on = i == selected ? 1 : 0;
            assertEquals(images[on][i], shadowOf(((ImageView) activity.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
            // 0xff6b9a90 is the selected label colour and 0xff8d8d8d the plain one.
            assertEquals(on == 1 ? 0xff6b9a90 : 0xff8d8d8d, ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
        }
    }
}
