/*
 * Drives the phone-number and WeChat login screens through Robolectric and checks their toasts,
 * the loading dialogs they open and the session UserManager holds afterwards. The phone test runs
 * five bad inputs that must each be stopped with a toast before any request, then a wrong and a
 * right password, and finally reads the nickname on the main screen's user tab. The WeChat test
 * feeds SendAuth answers through a freshly built WXEntryActivity, so each answer reaches whichever
 * login screen is live. requests() counts ZLoadingDialogs over the whole test, which is how a
 * refused answer is told apart from a sent one.
 */
package com.belvolia.mental;

import com.belvolia.mental.util.UserManager;
import com.belvolia.mental.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zyao89.view.zloading.ZLoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.locks.ReentrantLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserLoginActivityTest extends AppTest {

    /** How many loading dialogs were shown: each request of the login screen opens one. */
    static long requests() {
        // Shown dialogs pile up during a test, so this is a running total: a check right after
        // rejected inputs can expect 0 only while no request has been made.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ZLoadingDialog).count();
    }

    /**
     * Both fields are filled before the click, so each call fully replaces the previous attempt's
     * input.
     */
    private static void click(UserLoginActivity a, String phone, String pwd) {
        a.phoneEt.setText(phone);
        a.pwdEt.setText(pwd);
        a.loginBt.performClick();
    }

    @Test
    public void phoneLoginKeepsSessionAndUserTabShowsNickname() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // Each row is phone, password and expected toast: an empty phone, a 10-digit phone, a
        // 5-character password, an empty password and one 31 characters long.
        String[][] checks = {{"", "123456", "请输入手机号码"}, {"1380000000", "123456", "请输入正确的手机号码"},
                {"13800000000", "12345", "请输入正确的密码"}, {"13800000000", "", "请输入密码"},
                {"13800000000", "1234567890123456789012345678901", "请输入正确的密码"}};
        for (String[] c : checks) {
            click(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the five rows may get as far as a request.
        assertEquals(0, requests());

        click(login, "13800000000", "654321");
        waitForToast("登录失败，稍后再试");
        // After a refused password the user stays logged out and the screen stays open.
        assertFalse(UserManager.shareInstance().isLogin() || login.isFinishing());

        click(login, "13800000000", "123456");
        // The screen finishes itself on success; the user's name is then polled rather than
        // asserted, so it may be filled after the screen has closed.
        waitFor(login::isFinishing);
        assertTrue(UserManager.shareInstance().isLogin());
        waitFor(() -> "测试用户".equals(UserManager.shareInstance().user().getUserName()));
        // Opens the user tab, whose view must come to show the nickname.
        main.findViewById(R.id.view_set).performClick();
        waitFor(() -> shows(main, "测试用户"));
    }

    /**
     * Builds a SendAuth response and hands it to a fresh WXEntryActivity's onResp, as the WeChat
     * SDK would after an authorisation.
     */
    private static void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    @Test
    public void weChatAnswersReachTheLoginScreen() {
        ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
        UserLoginActivity login = controller.get();
        login.wxLoginBt.performClick();
        // Under Robolectric no WeChat app is installed, so the button only toasts.
        assertEquals("您还没有安装微信哦！", ShadowToast.getTextOfLatestToast());

        // Denied, cancelled and an OK without a code each end in their own toast, and the count of
        // 0 below shows none of them sent a request.
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("登录失败！用户取消！", ShadowToast.getTextOfLatestToast());
        answer(BaseResp.ErrCode.ERR_OK, null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests());

        // nanoTime makes the code unique per run, so the server-side user name checked below
        // belongs to this login.
        String code = "wx" + System.nanoTime();
        answer(BaseResp.ErrCode.ERR_OK, code);
        answer(BaseResp.ErrCode.ERR_OK, code + "b"); // within two seconds: ignored
        // Only the first of the two codes opened a loading dialog.
        assertEquals(1, requests());
        waitFor(login::isFinishing);
        String session = UserManager.shareInstance().token();
        // The session now belongs to a user whose name is built from the WeChat code.
        assertTrue(control("psych/UserInfoController/findBySessionId?sessionId=" + session).contains("微信用户" + code + "\""));

        // after a logout, a second WeChat login closes the visible login screen; the closed one takes no answer
        controller.destroy();
        // Swapping the destroyed screen's lock for one that flags any lock() call shows whether
        // that screen still handles an answer.
        boolean[] closedAnswered = {false};
        login.lock = new ReentrantLock() {
            @Override
            public void lock() {
                closedAnswered[0] = true;
                super.lock();
            }
        };
        UserManager.shareInstance().logout();
        UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        again.getApp().lastWxLoginTime = 0; // past the two-second guard
        answer(BaseResp.ErrCode.ERR_OK, code + "c");
        waitFor(again::isFinishing);
        assertTrue(UserManager.shareInstance().isLogin());
        // The last answer was handled by the new screen alone.
        assertFalse(closedAnswered[0]);
    }
}
