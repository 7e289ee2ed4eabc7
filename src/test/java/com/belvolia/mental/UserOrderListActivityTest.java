/*
 * Checks the user's order list screen against a live API: orders are created through the endpoints
 * the app uses, as the logged-in user, and the test then reads the list rows, taps each one and
 * inspects the intent it starts. api builds a query with the session token and URL-encoded values
 * and returns the reply's data field; paidOrder creates a pre-order and marks it paid through a
 * stub path. The second test makes the first list load fail once, then retries from the button and
 * finds an empty list for the fresh user.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvolia.mental.util.UserManager;
import com.xy.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserOrderListActivityTest extends AppTest {

    /** A call on the app's API as the logged-in user with the given parameter names and values; returns the reply's data. */
    private static Object api(String path, String... kv) {
        StringBuilder q = new StringBuilder("psych/" + path + "?sessionId=" + UserManager.shareInstance().token());
        // kv holds names and values alternately, so an odd length indexes past the end; only
        // values are encoded, e.g. a value "a b" goes out as a+b.
        for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        return JSON.parseObject(control(q.toString())).get("data");
    }

    private static int paidOrder(String goodsType, int goodsId) {
        // The pre-order reply nests the new order under order; its orderId is what the stub
        // payment takes.
        int orderId = ((JSONObject) api("WeixinPayController/createPreOrder", "goodsType", goodsType, "goodsId", "" + goodsId))
                .getJSONObject("order").getIntValue("orderId");
        control("stub/pay?orderId=" + orderId);
        return orderId;
    }

    private static ListView list(UserOrderListActivity a) {
        // The pull-to-refresh wrapper holds the actual ListView whose adapter supplies the rows.
        return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
    }

    /** Taps the row and returns the started intent (null when nothing starts). */
    private static Intent tap(UserOrderListActivity a, int row) {
        ListView lv = list(a);
        // A row view built straight from the adapter carries that row's click handling, so
        // clicking it starts whatever the row opens.
        lv.getAdapter().getView(row, null, lv).performClick();
        // Taking the next started intent consumes it, so each tap sees only what it started
        // itself.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void pullDown(View v) {
        // All three events share one timestamp; the 400-pixel move from y 0 to y 400 is what the
        // list reads as a pull.
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void ordersShowAndRouteByType() {
        // A new user starts with no orders, so the row counts below are exact.
        login(newUser("abcdef"), "abcdef");
        // Two measures: scale 1 is left unanswered, while scale 3 gets one score below.
        int open = ((JSONObject) api("MeasureScoresController/initFreeMeasure", "scaleId", "1", "sex", "男", "age", "30")).getIntValue("measureId");
        int done = ((JSONObject) api("MeasureScoresController/initFreeMeasure", "scaleId", "3", "sex", "男", "age", "30")).getIntValue("measureId");
        // The resultId is built from the measure id as id × 100 + 1, e.g. measure 57 gives 5701.
        api("MeasureScoresController/updateBatch", "jsonStr", "{\"measureScores\":[{\"resultId\":" + (done * 100 + 1) + ",\"topicId\":1,\"originalScore\":1}]}");
        paidOrder("调适", 2);
        paidOrder("心阶段", 2);
        api("WeixinPayController/createPreOrder", "goodsType", "量表", "goodsId", "2"); // unpaid

        UserOrderListActivity a = Robolectric.buildActivity(UserOrderListActivity.class).setup().get();
        // Two measures, two paid orders and one unpaid order give the five rows.
        waitFor(() -> list(a).getAdapter().getCount() == 5);
        ListView lv = list(a);
        // Rows run newest first: the unpaid order created last is row 0 and the first measure is
        // row 4.
        List<String> row = texts(lv.getAdapter().getView(0, null, lv));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("抑郁自评量表", "9.9元", "未支付")));
        // Besides those labels the row carries a number of 4200 followed by ten digits and a
        // timestamp to the minute.
        assertTrue(row.toString(), row.stream().anyMatch(s -> s.matches("4200\\d{10}")) && row.stream().anyMatch(s -> s.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")));
        // An unpaid order opens nothing.
        assertNull(tap(a, 0));

        // The paid 心阶段 and 调适 orders open the period and case screens with goodsId 2 as their
        // extra.
        Intent period = tap(a, 1);
        assertEquals(PeriodActivity.class.getName(), period.getComponent().getClassName());
        assertEquals("2", period.getStringExtra("periodId"));
        Intent kase = tap(a, 2);
        assertEquals(CaseActivity.class.getName(), kase.getComponent().getClassName());
        assertEquals("2", kase.getStringExtra("caseId"));
        // The scored measure opens its result, while the unanswered one reopens its questions
        // under the scale's title.
        Intent result = tap(a, 3);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("" + done, result.getStringExtra("measureId"));
        Intent answer = tap(a, 4);
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("焦虑自评量表", answer.getStringExtra("title"));
        assertEquals("" + open, answer.getStringExtra("measureId"));
        // Both started screens are also built with their intents, so their startup with these
        // extras runs too.
        Robolectric.buildActivity(ResultActivity.class, result).setup();
        Robolectric.buildActivity(AnswerActivity.class, answer).setup();

        paidOrder("调适", 1);
        // A pull on the wrapper reloads the list and picks up the sixth order.
        pullDown(a.findViewById(R.id.listView));
        waitFor(() -> list(a).getAdapter().getCount() == 6);
    }

    @Test
    public void emptyAndFailedListsShowMessageAndRetry() {
        login(newUser("abcdef"), "abcdef");
        // The order query fails once only, so the retry below reaches the working endpoint.
        control("stub/fail?path=psych/OrdersController/getOrderDetailByUser&times=1");
        UserOrderListActivity a = Robolectric.buildActivity(UserOrderListActivity.class).setup().get();
        TextView loadBt = a.findViewById(R.id.loadBt);
        waitForToast("加载失败，稍后再试");
        assertEquals("加载失败，稍后再试", loadBt.getText().toString());
        // On failure the list is hidden and the button carries the message.
        assertEquals(View.GONE, a.findViewById(R.id.listView).getVisibility());
        // The retry finds no orders for the new user, so the button stays visible with the
        // empty-list message.
        loadBt.performClick();
        waitForToast("暂无数据，稍后再试");
        assertEquals("暂无数据，稍后再试", loadBt.getText().toString());
        assertEquals(View.VISIBLE, loadBt.getVisibility());
    }
}
