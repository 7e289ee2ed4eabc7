/*
 * Covers the user tab's rows, late results reaching a tab the user has left, and an expired
 * session, using the stub's version, SMS and login controls. restoreVersion resets the stub's
 * version after every test, because userTabRows changes it and the stub server is shared by all
 * tests.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvolia.mental.util.UserManager;
import com.belvolia.mental.view.DialogFactory;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user tab and an expired session. */
public class FragmentUserTest extends AppTest {

    @After
    public void restoreVersion() {
        // Runs even when a test fails, so the version set by userTabRows never reaches later
        // tests.
        control("stub/version?versionName=1.1.0&force=N");
    }

    /**
     * Clicks a row, checks the next started screen's class and returns its intent for building
     * that screen.
     */
    private static Intent opens(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        Intent intent = waitForStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void userTabRows() throws Exception {
        // A fresh user has no user name, so the tab shows the phone number instead.
        String phone = newUser("abcdef");
        login(phone, "abcdef");
        // With the stub at 1.0.0, the first version check reports no update.
        control("stub/version?versionName=1.0.0");
        File cache = Glide.getPhotoCacheDir(org.robolectric.RuntimeEnvironment.getApplication());
        // A 2048-byte file in the image cache gives the clear something known to remove and the
        // size text a value in KB.
        Files.write(new File(cache, "cached.0").toPath(), new byte[2048]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.view_set).performClick();
        waitFor(() -> shows(main, phone)); // no userName: the phone
        TextView cacheTv = main.findViewById(R.id.cacheTv);
        String before = cacheTv.getText().toString();
        assertTrue(before.endsWith("KB"));
        main.findViewById(R.id.clearRl).performClick();
        // The clear ends asynchronously; the size text changing marks its end.
        waitFor(() -> !before.equals(cacheTv.getText().toString()));
        assertFalse(new File(cache, "cached.0").exists());

        main.findViewById(R.id.versionRl).performClick();
        waitForToast("已经是最新版本了");
        // A toast and no DialogFactory means no update was offered.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogFactory);
        control("stub/version?versionName=1.1.0");
        main.findViewById(R.id.versionRl).performClick();
        // The update dialog comes only after the version reply, so it is awaited until shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogFactory && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((DialogFactory) ShadowDialog.getLatestDialog()).tv_content.getText().toString().startsWith("发现新版本1.1.0"));
        ShadowDialog.getLatestDialog().dismiss();

        opens(main, R.id.orderRl, UserOrderListActivity.class);
        // About us is also built, so that screen's setup runs too.
        Robolectric.buildActivity(UserAboutUsActivity.class, opens(main, R.id.aboutusRl, UserAboutUsActivity.class)).setup();
        // Logout clears UserManager and opens the login screen.
        Intent loginIntent = opens(main, R.id.logoutBt, UserLoginActivity.class);
        assertFalse(UserManager.shareInstance().isLogin());

        // another account logs in on the login screen; back on the tab, its name shows
        controller.pause();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, loginIntent).setup().get();
        login.phoneEt.setText("13800000000");
        login.pwdEt.setText("123456");
        login.loginBt.performClick();
        // The login screen finishes itself once the login reply arrives.
        waitFor(login::isFinishing);
        controller.resume();
        waitFor(() -> shows(main, "测试用户"));
    }

    /** A cache clear that ends, or a version reply that comes, after the user left the tab changes nothing and crashes nothing. */
    @Test
    public void leftTabTakesLateResults() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_set).performClick();
        waitFor(() -> shows(main, "测试用户"));
        FragmentUser tab = (FragmentUser) main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        main.findViewById(R.id.clearRl).performClick();
        // Polls off the main looper until the clear's message is queued on the tab's handler,
        // without running it: waitFor would idle the looper and deliver it while the tab is still
        // attached.
        for (long end = System.currentTimeMillis() + 10000; !tab.mHandler.hasMessages(0); Thread.sleep(20)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
        }
        // Kept before leaving, since the row can no longer be found from the activity once the tab
        // is replaced.
        View versionRow = main.findViewById(R.id.versionRl);
        main.findViewById(R.id.view_index).performClick();
        // Runs the tab switch now, so the tab is detached, its context null, before the queued
        // message runs.
        main.getSupportFragmentManager().executePendingTransactions();
        assertNull(tab.getContext());
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches crashes on any thread, OkHttp's included, instead of ending the run; the old
        // handler comes back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // Delivers the queued cache-clear message to the detached tab.
            ShadowLooper.idleMainLooper();
            // Sends a version request whose reply arrives with the tab detached.
            versionRow.performClick();
            waitForReplies();
            Thread.sleep(200); // an OkHttp thread's crash is reported just after its call ends
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void expiredSessionLogsOutAndOpensLogin() {
        login();
        // Replaces the session with one the stub rejects, so the first request on launch gets the
        // expired reply.
        UserManager.shareInstance().setLogimMsg("expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expired reply logs the user out and starts login from MainActivity.
        Intent intent = waitForStarted(main);
        assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(UserManager.shareInstance().isLogin());
        waitForReplies(); // the home tab's code-6 replies must not reach the next test's application
    }
}
