/*
 * Drives the case and period tabs, their detail screens and the catalog web page against the stub
 * server through AppTest's helpers. freeItem and paidRules are shared by both screen types, each
 * run once per type with that screen's id extra, fee, rows and expected pages. The paid flow runs
 * login, the missing-app toast, pay answers handed straight to WXPayEntryActivity, and a stub-side
 * payment confirmation in that order, since each step relies on what the last left in UserManager
 * and the stub.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvolia.mental.util.UserManager;
import com.belvolia.mental.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xy.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The case tab and CaseActivity, the period tab and PeriodActivity, the catalog page. */
public class CasePeriodTest extends AppTest {

    /**
     * Expected page urls are this base plus a relative page path.
     */
    private static final String BASE = System.getProperty("api.base");

    private static ViewGroup catalogs(BaseActivity activity) {
        ViewGroup con = activity.findViewById(R.id.conView);
        // Each detail screen here has exactly two catalog rows, so a child count of 2 means the
        // detail reply has arrived and been drawn.
        waitFor(() -> con != null && con.getChildCount() == 2);
        return con;
    }

    private static void assertPage(Intent intent, String title, String page) {
        // Checks that an intent opens WebViewActivity with the given title and the full stub url.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(BASE + page, intent.getStringExtra("url"));
    }

    /** A tab's rows; the first (free) item's name, description, fee and catalog; a catalog row opens its page. */
    private static void freeItem(int tab, Class<? extends BaseActivity> type, List<String> rows, String name, String desc, List<String> catalog, String page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        // The tab click swaps the fragment, whose view exists only after the transaction runs on
        // the main looper.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder).getView() != null);
        ListView lv = ((PullToRefreshListView) main.findViewById(R.id.fragment_holder).findViewById(R.id.listView)).getRefreshableView();
        // The row count marks the list reply's arrival before the rows are read.
        waitFor(() -> lv.getCount() == rows.size());
        assertEquals(rows, HomeTest.rows(lv, R.id.countTv));
        lv.getChildAt(0).performClick();
        // Built from the intent the row click started, so the screen gets the item's id extra.
        BaseActivity activity = Robolectric.buildActivity(type, waitForStarted(main)).setup().get();
        ViewGroup con = catalogs(activity);
        assertEquals(catalog, texts(con));
        assertEquals(name, ((TextView) activity.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(desc, ((TextView) activity.findViewById(R.id.descTv)).getText().toString());
        assertEquals("免费", ((TextView) activity.findViewById(R.id.feeTv)).getText().toString());
        // The free item's second row opens without login, titled with that row's text.
        con.getChildAt(1).performClick();
        assertPage(waitForStarted(activity), catalog.get(1), page);
    }

    /** The case tab and CaseActivity by model. */
    @Test
    public void caseTabOpensFreeCaseAndCatalogPage() {
        freeItem(R.id.view_mall, CaseActivity.class, Arrays.asList("考前焦虑的调适 免费", "职场压力的调适 ￥6.6元"),
                "考前焦虑的调适", "一次考前焦虑的调适过程。", Arrays.asList("认识考前焦虑", "放松训练"), "page/case-1-2.html");
    }

    /** The period tab and PeriodActivity by model. */
    @Test
    public void periodTabOpensFreePeriodAndCatalogPage() {
        freeItem(R.id.view_period, PeriodActivity.class, Arrays.asList("青春期心理 免费", "中年心理 ￥3.3元"),
                "青春期心理", "青春期常见的心理变化。", Arrays.asList("身体的变化", "情绪的起伏"), "page/his-1-2.html");
    }

    /** WebViewActivity loads the catalog's page from the stub under the catalog's title. */
    @Test
    public void webViewShowsCatalogPage() throws Exception {
        // Period 1 is the free one, so its catalog opens without login.
        PeriodActivity period = Robolectric.buildActivity(PeriodActivity.class, new Intent().putExtra("periodId", "1")).setup().get();
        catalogs(period).getChildAt(0).performClick();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, waitForStarted(period)).setup().get();
        assertEquals("身体的变化", ((TextView) activity.findViewById(R.id.tv_bar_title)).getText().toString());
        // Robolectric's WebView only records the url, so the page is then fetched directly to
        // check the stub serves it.
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(BASE + "page/his-1-1.html", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>身体的变化</h1>"));
        }
    }

    /** Paid item: logged out → login; no WeChat → "请先安装微信"; pay answers (cancel, success → the chosen page); once paid, pages open at once. */
    private static void paidRules(Class<? extends BaseActivity> type, String idKey, String id, String fee, String... pages) {
        // The same intent is reused for the second screen later on.
        Intent intent = new Intent().putExtra(idKey, id);
        ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(type, intent).setup();
        BaseActivity activity = controller.get();
        ViewGroup con = catalogs(activity);
        assertEquals(fee, ((TextView) activity.findViewById(R.id.feeTv)).getText().toString());
        con.getChildAt(0).performClick();
        // Logged out, a paid item's row opens the login screen instead of its page.
        assertEquals(UserLoginActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());

        // A fresh user has no orders, so the only order read later is this test's own.
        login(newUser("123456"), "123456");
        // Pause and resume make the screen re-read the login set straight into UserManager; its
        // requests finish before the next click.
        controller.pause().resume();
        waitForReplies();
        con.getChildAt(1).performClick();
        // With no package registered as the pay app, the click stops at this toast.
        waitForToast("请先安装微信");

        installWeChat();
        con.getChildAt(1).performClick();
        waitForReplies();
        // Drops earlier starts so the next wait sees only the page opened by payment.
        shadowOf(activity).clearNextStartedActivities();
        // errCode -2 is the cancel answer and 0 the success one, as the toasts that follow show.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(payResp(-2));
        waitForToast("用户取消");
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(payResp(0));
        waitForToast("支付成功");
        // On success, the row clicked before paying (index 1) opens, titled with its text.
        assertPage(waitForStarted(activity), texts(con.getChildAt(1)).get(0), pages[1]);

        String orders = control("psych/OrdersController/getOrderDetailByUser?userId=" + UserManager.shareInstance().user().getUserId());
        // The stub's pay control confirms the user's first order; a new screen then reads the item
        // as paid and opens row 0 at once.
        assertEquals("ok", control("stub/pay?orderId=" + JSON.parseObject(orders).getJSONArray("data").getJSONObject(0).get("orderId")));
        BaseActivity again = Robolectric.buildActivity(type, intent).setup().get();
        ViewGroup con2 = catalogs(again);
        waitForReplies();
        con2.getChildAt(0).performClick();
        assertPage(waitForStarted(again), texts(con2.getChildAt(0)).get(0), pages[0]);

        controller.destroy(); // a closed screen takes no later pay answer: only the open one opens its page
        // The null check that follows shows this one answer starts exactly one page, on the open
        // screen, for its last clicked row.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(payResp(0));
        assertPage(waitForStarted(again), texts(con2.getChildAt(0)).get(0), pages[0]);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static PayResp payResp(int errCode) {
        // A pay answer with only errCode set, as onResp receives it.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void paidCaseNeedsLoginAndPayment() {
        paidRules(CaseActivity.class, "caseId", "2", "￥6.6元", "page/case-2-1.html", "page/case-2-2.html");
    }

    @Test
    public void paidPeriodNeedsLoginAndPayment() {
        paidRules(PeriodActivity.class, "periodId", "2", "￥3.3元", "page/his-2-1.html", "page/his-2-2.html");
    }

    /** A failed detail reply (by id) shows the retry button, which asks again. */
    @Test
    public void failedDetailOffersRetry() {
        // Pairs each stub controller with the id extra its screen reads; the index matches types.
        String[][] cases = {{"SkillCaseController", "caseId"}, {"HistoryController", "periodId"}};
        List<Class<? extends BaseActivity>> types = Arrays.asList(CaseActivity.class, PeriodActivity.class);
        for (int i = 0; i < 2; i++) {
            // The stub fails the next single find request of that controller, so the first load
            // fails and the retry succeeds.
            control("stub/fail?path=psych/" + cases[i][0] + "/find&times=1");
            BaseActivity activity = Robolectric.buildActivity(types.get(i), new Intent().putExtra(cases[i][1], "1")).setup().get();
            View retry = activity.findViewById(R.id.loadBt);
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
            // The toast is checked right away, as it comes with the retry button.
            assertEquals("数据加载失败，稍后再试", ShadowToast.getTextOfLatestToast());
            retry.performClick();
            // Two catalog rows after the retry mean the content loaded; the button hides and the
            // content shows.
            catalogs(activity);
            assertEquals(View.GONE, retry.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.contentView).getVisibility());
        }
    }
}
