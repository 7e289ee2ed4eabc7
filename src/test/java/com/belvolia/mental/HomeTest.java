/*
 * Checks the home screen and the category screen against data served by the backend stub. home()
 * joins the category grid names with the gauge list rows, and returns them only once the banner is
 * visible with three pages, so waiting for eight entries also waits for the banner. The first test
 * goes on to the list's cache in the "cache_data" preferences and to pull to refresh, using stub
 * failures set through control. The banner test taps each banner page, and openCategory with
 * rows(CategoryActivity) opens one category and reads its list.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.xy.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home, banner routes, category list. */
public class HomeTest extends AppTest {

    /**
     * Four category names followed by four gauge rows, each row written as name, a space and its
     * price label.
     */
    private static final List<String> HOME = Arrays.asList("情绪", "睡眠", "人际", "亲子",
            "焦虑自评量表 免费", "抑郁自评量表 ￥9.9元", "睡眠质量评估 免费", "人际关系量表 ￥19.9元");

    private static MainActivity startHome() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Each list row as drawn: its name and its price label. */
    static List<String> rows(ListView lv, int priceId) {
        List<String> out = new ArrayList<>();
        // Starts after the header views, so only data rows are read; each row is built fresh from
        // the adapter, not taken from the screen.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.titleTv)).getText() + " " + ((TextView) row.findViewById(priceId)).getText());
        }
        return out;
    }

    /** The category grid's names, then the gauge rows, once the banner shows its three pages. */
    private static List<String> home(MainActivity activity) {
        // The banner view's first child is taken as its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        boolean banner = activity.findViewById(R.id.banner).getVisibility() == View.VISIBLE && pager.getAdapter().getCount() == 3;
        List<String> out = texts(activity.findViewById(R.id.category));
        out.addAll(rows(list(activity.findViewById(R.id.fragment_holder), R.id.listView), R.id.feeTv));
        // Gives back an empty list until the banner is ready, so a waitFor on the size cannot pass
        // before the banner loads.
        return banner ? out : new ArrayList<>();
    }

    /** Banner, category grid (five a row) and gauge rows from the stub, cached, asked again by a pull down; a row opens its gauge. */
    @Test
    public void homeShowsStubDataCachesRefreshesAndOpensGauge() {
        MainActivity activity = startHome();
        // Eight entries means the four categories and the four gauges have both arrived.
        waitFor(() -> home(activity).size() == 8);
        assertEquals(HOME, home(activity));
        ViewGroup grid = activity.findViewById(R.id.category);
        for (int i = 0; i < 4; i++) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) grid.getChildAt(i).getLayoutParams();
            // Cells are laid out five to a row, each cell a fifth of the screen width; on a
            // 1080-pixel wide screen cell 2 would sit at 2 * 216 = 432 left and 0 top.
            assertEquals(i * (activity.getResources().getDisplayMetrics().widthPixels / 5) + "," + 0, p.leftMargin + "," + p.topMargin);
        }
        waitForReplies();

        // a later start shows the cache while its own replies fail
        for (String path : new String[]{"CompoundController/getHotInfo", "ScaleTypeController/getAll", "ScaleController/getAll"}) {
            // Each of the three home requests fails once on the next start, so that start can only
            // show what the first start cached.
            control("stub/fail?path=psych/" + path + "&times=1");
        }
        // A second MainActivity shows the same eight entries, which can only have come from the
        // cache.
        assertEquals(HOME, home(startHome()));
        waitForReplies();

        // a pull down asks the three again; failed banner and category replies still end it, so the next pull refills the cache
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("cache_data", 0);
        // Emptying the cache lets the entry count show which replies a pull wrote back.
        cache.edit().clear().commit();
        View pull = activity.findViewById(R.id.listView);
        // A drag from y 10 down to y 400 in steps 50 ms apart, far enough to start a refresh.
        float[] ys = {10, 100, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        Runnable pullDown = () -> {
            for (int i = 0; i < 4; i++) pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 10, ys[i], 0));
            waitForReplies();
        };
        control("stub/fail?path=psych/CompoundController/getHotInfo&times=1");
        control("stub/fail?path=psych/ScaleTypeController/getAll&times=1");
        pullDown.run();
        // Banner and category fail, so only the gauge list is cached again.
        assertEquals(1, cache.getAll().size());
        pullDown.run();
        // The second pull must still start after the failed one and now stores all three replies.
        assertEquals(3, cache.getAll().size());

        ListView lv = list(activity.findViewById(R.id.fragment_holder), R.id.listView);
        // Child 1 of the home list opens scale 1, as the check below expects.
        lv.getChildAt(1).performClick();
        Intent intent = waitForStarted(activity);
        assertEquals(GaugeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The gauge travels as a JSON string in the "gauge" extra.
        assertEquals(1, JSON.parseObject(intent.getStringExtra("gauge")).getIntValue("scaleId"));
    }

    /** A banner tap routes by type: 量表 → gauge, 调适 → case, 心阶段 → period. */
    @Test
    public void bannerTapRoutesByType() {
        MainActivity activity = startHome();
        waitFor(() -> home(activity).size() == 8);
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        String[][] routes = {{"GaugeDetailActivity", "gaugeId", "1"}, {"CaseActivity", "caseId", "2"}, {"PeriodActivity", "periodId", "1"}};
        for (int i = 0; i < 3; i++) {
            // Jumps without animation so the pager's scroll position is already at page i.
            pager.setCurrentItem(i, false);
            // A condition that is always true, used only to let pending work run before the page
            // is clicked.
            waitFor(() -> true);
            for (int c = 0; c < pager.getChildCount(); c++) {
                // Clicks the child whose left edge equals the pager's scroll offset, which is the
                // page on screen.
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) pager.getChildAt(c).performClick();
            }
            Intent intent = waitForStarted(activity);
            // Each route row holds the target class, its extra key and the id that extra must
            // carry.
            assertEquals("com.belvolia.mental." + routes[i][0], intent.getComponent().getClassName());
            assertEquals(routes[i][2], intent.getStringExtra(routes[i][1]));
        }
    }

    private static CategoryActivity openCategory(int cell) {
        MainActivity activity = startHome();
        ViewGroup grid = activity.findViewById(R.id.category);
        // Four grid cells means the categories have loaded and the cells can take clicks.
        waitFor(() -> grid.getChildCount() == 4);
        grid.getChildAt(cell).performClick();
        return Robolectric.buildActivity(CategoryActivity.class, waitForStarted(activity)).setup().get();
    }

    private static List<String> rows(CategoryActivity activity) {
        return rows(list(activity.getWindow().getDecorView(), R.id.categorgListView), R.id.feeTv);
    }

    /** A category cell opens its gauges under its name, or, with none or a failed reply, a message and the retry button. */
    @Test
    public void categoryShowsItsGaugesOrRetry() {
        // Cell 3 is a category with no gauges, so the screen shows the empty message on its retry
        // button.
        TextView empty = openCategory(3).findViewById(R.id.loadBt);
        waitForToast("暂无数据，稍后再试");
        assertEquals("暂无数据，稍后再试", texts(empty).get(0));

        // The first type lookup for cell 0 fails once, so the retry button appears with the
        // failure text and a retry succeeds.
        control("stub/fail?path=psych/ScaleController/selectByType&times=1");
        CategoryActivity activity = openCategory(0);
        TextView retry = activity.findViewById(R.id.loadBt);
        waitForToast("加载失败，稍后再试");
        assertEquals("加载失败，稍后再试", texts(retry).get(0));
        retry.performClick();
        waitFor(() -> rows(activity).size() == 2);
        assertEquals(Arrays.asList("焦虑自评量表 免费", "抑郁自评量表 ￥9.9元"), rows(activity));
        // Once rows load, the retry button must be gone, not just hidden behind the list.
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(shows(activity, "情绪"));
        // In the category list child 1 opens scale 2, the second row.
        list(activity.getWindow().getDecorView(), R.id.categorgListView).getChildAt(1).performClick();
        Intent intent = waitForStarted(activity);
        assertEquals(GaugeDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, JSON.parseObject(intent.getStringExtra("gauge")).getIntValue("scaleId"));
    }
}
