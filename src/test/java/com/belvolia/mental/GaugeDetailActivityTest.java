/*
 * Drives a scale's detail screen end to end against the backend stub, from a home list row or from
 * an id extra. The helpers chain the flow: fromRow opens the detail screen, start taps its button
 * and returns the dialog, and confirm fills and submits that dialog. For free scales the test
 * checks the started answer screen; for paid scales, lastOrder reads the order the stub recorded
 * and payAnswer feeds WeChat pay results into WXPayEntryActivity. Tests that tap start expect a
 * user to be logged in already; tapping it while logged out opens the login screen instead of the
 * dialog.
 */
package com.belvolia.mental;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvolia.mental.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xy.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scale detail → age/sex/name dialog → free measure; the paid scale's WeChat order and pay answers. */
public class GaugeDetailActivityTest extends AppTest {

    /** The detail screen opened by a home list row, as MainActivity's FragmentIndex opens it (0: scale 1 free, 1: scale 2 paid). */
    private static GaugeDetailActivity fromRow(int row) {
        // A full MainActivity is built so the detail intent comes from the real row click, not
        // from one built by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Rows arrive from the stub asynchronously, so this waits until the wrapped adapter holds
        // the wanted row; for row 1 it needs at least two items.
        waitFor(() -> adapter.getWrappedAdapter().getCount() > row);
        // The adapter position skips the header views, so row 0 is the first item after the
        // headers; the returned row view is clicked directly, without being on screen.
        adapter.getView(adapter.getHeadersCount() + row, null, list).performClick();
        // Builds the detail screen from the intent MainActivity started, so it gets the same
        // extras the click put there.
        return Robolectric.buildActivity(GaugeDetailActivity.class, waitForStarted(main)).setup().get();
    }

    /** Taps start (logged in) and returns the dialog it shows. */
    private static Dialog start(GaugeDetailActivity detail) {
        detail.findViewById(R.id.gstartBt).performClick();
        // Returns whatever dialog was shown last, so this expects the tap to open the dialog
        // straight away.
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog, String age, String name) {
        ((EditText) dialog.findViewById(R.id.ageEt)).setText(age);
        ((EditText) dialog.findViewById(R.id.nameEt)).setText(name);
        dialog.findViewById(R.id.confirmBt).performClick();
    }

    private static String tip(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tipTv)).getText().toString();
    }

    /** The newest order of the logged-in user, from the stub's order list. */
    private static JSONObject lastOrder() {
        // Order element 0 is taken as the newest, so this must run after the order under test was
        // created.
        return JSON.parseObject(control("psych/OrdersController/getOrderDetailByUser?userId="
                + com.belvolia.mental.util.UserManager.shareInstance().user().getUserId())).getJSONArray("data").getJSONObject(0);
    }

    /**
     * errCode follows the WeChat SDK: 0 is success, -1 a general failure and -2 a user cancel.
     */
    private static void payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // A fresh WXPayEntryActivity receives the answer, so the detail screen must learn of it
        // through code they share, not through this activity.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
    }

    @Test
    public void freeScaleFromRowOpensAnswers() {
        GaugeDetailActivity detail = fromRow(0);
        assertEquals("焦虑自评量表", ((TextView) detail.findViewById(R.id.gtitleTv)).getText().toString());
        assertTrue(shows(detail, "评估最近一周的焦虑情绪。") && shows(detail, "免费"));
        // Logged out at this point, so the tap must open the login screen, not the dialog.
        detail.findViewById(R.id.gstartBt).performClick();
        assertEquals(UserLoginActivity.class.getName(), waitForStarted(detail).getComponent().getClassName());

        // After logging in, the same detail screen is reused; the second tap must now show the
        // dialog.
        login(newUser("123456"), "123456");
        Dialog dialog = start(detail);
        confirm(dialog, "30", "小明");
        Intent answer = waitForStarted(detail);
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("焦虑自评量表", answer.getStringExtra("title"));
        // The answer screen's measureId must match the one on the user's newest order, which ties
        // the measure to the order the confirm created.
        assertEquals(lastOrder().getString("measureId"), answer.getStringExtra("measureId"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void dialogChecksAgeAndName() {
        login(newUser("123456"), "123456");
        GaugeDetailActivity detail = fromRow(0);
        Dialog dialog = start(detail);
        assertEquals("注意:年龄在12-80之间", tip(dialog));
        confirm(dialog, "", "");
        assertEquals("请输入年龄", tip(dialog));
        confirm(dialog, "11", "");
        assertEquals("请输入正确的年龄", tip(dialog));
        confirm(dialog, "81", "");
        assertEquals("请输入正确的年龄", tip(dialog));
        assertNull(shadowOf(detail).getNextStartedActivity());
        EditText age = dialog.findViewById(R.id.ageEt), name = dialog.findViewById(R.id.nameEt);
        age.setText("250");
        assertEquals("25", age.getText().toString());
        age.setText("1234");
        assertEquals("123", age.getText().toString());
        age.setText("07");
        assertEquals("", age.getText().toString());
        name.setText("一二三四五六七八");
        assertEquals("一二三四五六", name.getText().toString());
        confirm(dialog, "80", "一二三四五六");
        assertEquals(AnswerActivity.class.getName(), waitForStarted(detail).getComponent().getClassName());
    }

    @Test
    public void detailByIdRetriesAfterFailedReply() {
        // Makes the stub fail the next scale lookup once, so the first load fails and the retry
        // succeeds.
        control("stub/fail?path=psych/ScaleController/find&times=1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaugeDetailActivity.class).putExtra("gaugeId", "2");
        // Opened by "gaugeId" alone, so the screen must fetch the scale itself, not read it from a
        // "gauge" extra.
        GaugeDetailActivity detail = Robolectric.buildActivity(GaugeDetailActivity.class, intent).setup().get();
        waitForToast("数据加载失败，稍后再试");
        assertTrue(detail.findViewById(R.id.loadBt).isShown());
        detail.findViewById(R.id.loadBt).performClick();
        waitFor(() -> shows(detail, "抑郁自评量表"));
        assertTrue(shows(detail, "￥9.9元") && shows(detail, "评估最近两周的情绪低落程度。"));
    }

    @Test
    public void paidScalePaysThroughWeChat() {
        installWeChat();
        login(newUser("123456"), "123456");
        GaugeDetailActivity detail = fromRow(1);
        assertTrue(shows(detail, "抑郁自评量表") && shows(detail, "￥9.9元"));
        confirm(start(detail), "30", "小红");
        // Lets the order request finish before its status is read.
        waitForReplies();
        JSONObject order = lastOrder();
        assertEquals("NotPay", order.getString("payStatus"));
        assertEquals("抑郁自评量表", order.getString("goodsName"));

        // A successful pay answer alone is not enough: the order is still NotPay on the stub, so
        // nothing may open yet.
        payAnswer(0);
        long unpaidUntil = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > unpaidUntil); // polls the unpaid order: nothing opens
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Marks the order paid on the stub; the polling started by the pay answer should now see
        // it and open the answers.
        control("stub/pay?orderId=" + order.getString("orderId"));
        Intent answer = waitForStarted(detail);
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("抑郁自评量表", answer.getStringExtra("title"));
        assertEquals(lastOrder().getString("measureId"), answer.getStringExtra("measureId"));
    }

    @Test
    public void paidScaleNeedsWeChatAndReportsPayFailures() {
        login(newUser("123456"), "123456");
        GaugeDetailActivity detail = fromRow(1);
        // WeChat is not installed in this test, so the confirm must stop at a toast.
        confirm(start(detail), "30", "");
        waitForToast("请先安装微信");
        // Pay answers are fed even without an order; each still has to give its own toast, -2 for
        // cancel and -1 for failure.
        payAnswer(-2);
        waitForToast("用户取消");
        payAnswer(-1);
        waitForToast("支付失败");
        // Neither failure nor cancel may lead to the answer screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
