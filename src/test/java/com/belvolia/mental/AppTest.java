package com.belvolia.mental;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvolia.mental.util.UserManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: the stub server, waiting for replies, reading the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetUser() {
        StubServer.ensureStarted();
        UserManager.shareInstance().logout();
    }

    /**
     * ButterKnife's @OnClick ignores clicks until its re-enable runnable, posted on each click, has run on the main
     * looper; a test that ends before that leaves every later test's ButterKnife clicks dead. Starts each test enabled.
     */
    @Before
    public void enableButterKnifeClicks() throws ReflectiveOperationException {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Idles the main looper until the condition holds (replies arrive on OkHttp threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Intent waitForStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Logs in through the stub's own login (the session, then the user info into UserManager), as the app does. */
    public static void login(String phone, String password) {
        String session = com.alibaba.fastjson.JSON.parseObject(control("psych/UserInfoController/loginJsp?desc1=" + phone + "&password=" + password)).getString("data");
        UserManager.shareInstance().setLogimMsg(session);
        UserManager.shareInstance().setUserInfo(com.alibaba.fastjson.JSON.parseObject(control("psych/UserInfoController/findBySessionId?sessionId=" + session)).getString("data"));
    }

    /** Logs in the seed user 13800000000 (userId 1, 测试用户). */
    public static void login() {
        login("13800000000", "123456");
    }

    /** Registers a fresh phone number through the stub (sendSms, the SMS log, checkVCodeAndRegister); returns it. */
    public static String newUser(String password) {
        String phone = "139" + (10000000 + new java.util.Random().nextInt(90000000));
        String outId = com.alibaba.fastjson.JSON.parseObject(control("psych/SmsController/sendSms?phoneNumber=" + phone)).getJSONObject("data").getString("myOutId");
        control("psych/SmsController/checkVCodeAndRegister?phoneNumber=" + phone + "&passwd=" + password + "&myOutId=" + outId
                + "&verificationCode=" + control("stub/sms?phoneNumber=" + phone));
        return phone;
    }

    /** Waits until no request of the app is in flight and the main looper has run what their replies posted. */
    public static void waitForReplies() {
        BooleanSupplier idle = () -> {
            try {
                java.lang.reflect.Field f = com.belvolia.mental.util.HttpRequst.class.getDeclaredField("okHttpClient");
                f.setAccessible(true);
                okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) f.get(null);
                return client == null || client.dispatcher().runningCallsCount() == 0;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        };
        do {
            waitFor(idle);
            ShadowLooper.idleMainLooper();
        } while (!idle.getAsBoolean());
    }

    /** Makes WeChat "installed": package com.tencent.mm signed with the certificate the WeChat SDK 6.8.0 checks. */
    public static void installWeChat() {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(WECHAT_CERT)};
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** A call on the stub server's test controls (the SMS log, the billing confirmation, failures). */
    public static String control(String pathAndQuery) {
        try (InputStream in = new URL(System.getProperty("api.base") + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
