/*
 * Exercises registration and password reset, two screens with the same phone, password, confirm
 * and code fields and buttons, through shared helpers that take those views as arguments. askCode
 * walks the code button from its two refusals to a sent code and steps the main looper through the
 * 60-second countdown; submitChecks runs seven inputs through submit in the order the screen
 * checks them. Each test then submits a wrong code and checks the account is unchanged, submits
 * the code the SMS stub holds, and confirms through the login endpoint that the new password works
 * and travelled only in a POST body.
 */
package com.belvolia.mental;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import com.belvolia.mental.util.HttpRequst;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register and reset password: the SMS code button with its countdown, the submit checks, the server's verdict. */
public class UserRegisterActivityTest extends AppTest {

    private static String freshPhone() {
        // nextInt(90000000) plus 10000000 spans 10000000 to 99999999, so the number is always 11
        // digits starting with 137.
        return "137" + (10000000 + new java.util.Random().nextInt(90000000));
    }

    private static boolean logsIn(String phone, String pwd) {
        // Asks the login endpoint directly and reads success as a code of 0 in the reply; the
        // password is URL-encoded so characters such as + and # arrive intact.
        return control("psych/UserInfoController/loginJsp?desc1=" + phone + "&password=" + java.net.URLEncoder.encode(pwd, java.nio.charset.StandardCharsets.UTF_8)).contains("\"code\":0");
    }

    /** The password went in a POST body: no logged request URL carries it. */
    private static void passwordNotInUrl() {
        List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("HttpRequest");
        // Both checks are needed: without the first, an empty log would pass the second.
        assertTrue(requests.stream().anyMatch(l -> l.msg.startsWith("\nPOST " + HttpRequst.Url_user_reg + "\n")));
        assertFalse(requests.stream().anyMatch(l -> l.msg.contains("passwd=")));
    }

    /** The code button's checks, then a sent code with its 60 s countdown. */
    private static void askCode(EditText phoneEt, Button codeBt, String phone) {
        codeBt.performClick();
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        // A number starting with 2 must be refused as malformed.
        phoneEt.setText("2" + phone.substring(1));
        codeBt.performClick();
        assertEquals("请输入正确电话号码", ShadowToast.getTextOfLatestToast());
        // The stub holds nothing for the refused number, so no SMS went out.
        assertEquals("", control("stub/sms?phoneNumber=2" + phone.substring(1)));
        phoneEt.setText(phone);
        codeBt.performClick();
        waitForToast("发送成功");
        assertEquals("60s", codeBt.getText().toString());
        assertFalse(codeBt.isEnabled());
        // 51 seconds into the countdown from 60s the label reads 09s, padded to two digits; 10
        // more seconds end it and restore the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("09s", codeBt.getText().toString());
        assertFalse(codeBt.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(codeBt.isEnabled());
        assertEquals("发送验证码", codeBt.getText().toString());
    }

    /** The submit checks in their order, each stopping with its toast; ends with everything but the code filled. */
    private static void submitChecks(EditText phoneEt, EditText pwdEt, EditText confirmEt, EditText codeEt, Button submitBt, String phone) {
        // Rows are phone, password, confirm and expected toast, and each click stops at the first
        // failing check, e.g. row 5 pairs abcdef with abcdeg so the mismatch is reached only after
        // the length check passes, and row 6's 31-character password is refused before its empty
        // confirm is looked at.
        String[][] steps = {{"", "", "", "请输入电话号码"}, {"1380000", "", "", "请输入正确电话号码"}, {phone, "", "", "请输入密码"},
                {phone, "12345", "12345", "请设置6到30个字符的密码"}, {phone, "abcdef", "abcdeg", "两次输入的密码不一致"},
                {phone, "1234567890123456789012345678901", "", "请设置6到30个字符的密码"}, {phone, "abcdef", "abcdef", "请输入短信验证码"}};
        // Clearing the code first keeps the last row failing on the missing code.
        codeEt.setText("");
        for (String[] s : steps) {
            phoneEt.setText(s[0]);
            pwdEt.setText(s[1]);
            confirmEt.setText(s[2]);
            submitBt.performClick();
            assertEquals(s[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void registerWithSmsCode() {
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        String phone = freshPhone();
        askCode(reg.phoneEt, reg.codeBt, phone);
        submitChecks(reg.phoneEt, reg.pwdEt, reg.confirmEt, reg.codeEt, reg.submitBt, phone);
        String pwd = "sun+moon#77"; // arrives as typed
        reg.pwdEt.setText(pwd);
        reg.confirmEt.setText(pwd);
        String code = control("stub/sms?phoneNumber=" + phone);
        // Picks a code that is sure to differ from the real one.
        reg.codeEt.setText(code.equals("000000") ? "000001" : "000000");
        reg.submitBt.performClick();
        waitForToast("注册失败");
        // A wrong code neither closes the screen nor creates an account.
        assertFalse(reg.isFinishing() || logsIn(phone, pwd));
        reg.codeEt.setText(code);
        reg.submitBt.performClick();
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn(phone, pwd));
        passwordNotInUrl();

        UserRegisterActivity again = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // The protocol link starts the user agreement screen, which is then built with that
        // intent.
        again.protocolBt.performClick();
        android.content.Intent intent = waitForStarted(again);
        assertEquals(UserProtocolActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(UserProtocolActivity.class, intent).setup();
    }

    @Test
    public void resetPasswordWithSmsCode() {
        // newUser returns the phone of an account whose password is oldpwd1.
        String phone = newUser("oldpwd1");
        UserEditPwdActivity edit = Robolectric.buildActivity(UserEditPwdActivity.class).setup().get();
        askCode(edit.phoneEt, edit.codeBt, phone);
        submitChecks(edit.phoneEt, edit.pwdEt, edit.confirmEt, edit.codeEt, edit.submitBt, phone);
        String code = control("stub/sms?phoneNumber=" + phone);
        edit.codeEt.setText(code.equals("000000") ? "000001" : "000000");
        edit.submitBt.performClick();
        waitForToast("密码修改失败");
        // The wrong code leaves the old password in place.
        assertTrue(logsIn(phone, "oldpwd1"));
        edit.codeEt.setText(code);
        edit.submitBt.performClick();
        waitFor(edit::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // submitChecks left abcdef in both password fields, so that is the new password.
        assertTrue(logsIn(phone, "abcdef"));
        assertFalse(logsIn(phone, "oldpwd1"));
        passwordNotInUrl();
    }
}
