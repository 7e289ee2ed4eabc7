/*
 * Answers scale 1's questions in AnswerActivity and reads the result in ResultActivity, all
 * against the backend stub. answerIntent logs in a new user and confirms the detail dialog to get
 * the answer screen's intent; answer opens that screen and waits for the first question, and
 * answerAll taps one option per question and returns the result screen's intent. The stub scores
 * the submitted answers, so result checks depend on the options chosen. Native graphics mode gives
 * drawables real pixels, which highlighted reads to tell the selected option apart.
 */
package com.belvolia.mental;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answering a scale's questions, the result the stub computes from the submitted answers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureTest extends AppTest {

    /** The intent scale 1's detail screen (opened by id) sends once a fresh user confirms the dialog. */
    private static Intent answerIntent(boolean female, String age, String name) {
        // Each call signs in a new user, so every measure starts from an empty order list.
        login(newUser("123456"), "123456");
        GaugeDetailActivity detail = Robolectric.buildActivity(GaugeDetailActivity.class, new Intent().putExtra("gaugeId", "1")).setup().get();
        waitFor(() -> detail.findViewById(R.id.gstartBt).isShown());
        detail.findViewById(R.id.gstartBt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The female view is clicked only when asked; otherwise the dialog's default sex is kept.
        if (female) dialog.findViewById(R.id.remaleView).performClick();
        ((EditText) dialog.findViewById(R.id.ageEt)).setText(age);
        ((EditText) dialog.findViewById(R.id.nameEt)).setText(name);
        dialog.findViewById(R.id.confirmBt).performClick();
        // The intent the confirm starts is the one for the answer screen.
        return waitForStarted(detail);
    }

    private static AnswerActivity answer(Intent intent) {
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        // Questions load asynchronously; the content view shows only once the first question is
        // drawn.
        waitFor(() -> answer.findViewById(R.id.conView).isShown());
        return answer;
    }

    private static TextView option(AnswerActivity answer, int i) {
        return (TextView) ((LinearLayout) answer.findViewById(R.id.optionView)).getChildAt(i);
    }

    private static boolean highlighted(TextView option) {
        android.graphics.Bitmap b = ((BitmapDrawable) option.getBackground()).getBitmap();
        // Samples the centre pixel of the option's background; 0xfff3187a there marks the selected
        // option.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == 0xfff3187a;
    }

    /** Answers every question with the given option and returns the ResultActivity intent the submit sends. */
    private static Intent answerAll(Intent intent, int... choices) {
        AnswerActivity answer = answer(intent);
        // Each choice is the option index for one question in turn, so the number of choices must
        // match the number of questions for the last tap to submit.
        for (int c : choices) {
            option(answer, c).performClick();
            answer.findViewById(R.id.nextBt).performClick();
        }
        // The last next tap submits, and the intent it starts leads to the result screen.
        return waitForStarted(answer);
    }

    private static String text(AnswerActivity answer, int id) {
        return ((TextView) answer.findViewById(id)).getText().toString();
    }

    @Test
    public void answersOneByOneAndSubmits() {
        AnswerActivity answer = answer(answerIntent(false, "30", "小明"));
        // The tip dialog pops up as soon as the first question shows.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请根据最近一周的实际感受作答。", shadowOf(tip).getMessage().toString());
        assertEquals("我感到紧张或容易着急。", text(answer, R.id.titleTv));
        assertEquals(Arrays.asList("我感到紧张或容易着急。", "没有", "有时", "经常", "总是"), texts(answer.findViewById(R.id.conView)).subList(0, 5));
        assertTrue(!answer.findViewById(R.id.previousBt).isShown());
        tip.dismiss();
        // The right bar icon shows the same tip again.
        answer.findViewById(R.id.iv_bar_right).performClick();
        assertEquals("请根据最近一周的实际感受作答。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Next without a choice must toast and stay on the first question.
        answer.findViewById(R.id.nextBt).performClick();
        waitForToast("请选择答案");
        assertEquals("我感到紧张或容易着急。", text(answer, R.id.titleTv));
        option(answer, 1).performClick();
        assertTrue(highlighted(option(answer, 1)) && !highlighted(option(answer, 0)));
        // Kept to prove below that going back does not pop up a new tip.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        answer.findViewById(R.id.nextBt).performClick();
        assertEquals("我无缘无故地感到害怕。", text(answer, R.id.titleTv));
        answer.findViewById(R.id.previousBt).performClick();
        assertEquals("我感到紧张或容易着急。", text(answer, R.id.titleTv));
        assertTrue(highlighted(option(answer, 1)) && !highlighted(option(answer, 2)));
        // The same dialog object is still the latest, so returning to the first question showed no
        // tip.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        answer.findViewById(R.id.nextBt).performClick();
        option(answer, 2).performClick();
        answer.findViewById(R.id.nextBt).performClick();
        // On the last question the next button reads "提交".
        assertEquals("提交", text(answer, R.id.nextBt));
        option(answer, 3).performClick();
        answer.findViewById(R.id.nextBt).performClick();
        // Submitting starts the result screen with the scale title and the measureId.
        Intent result = waitForStarted(answer);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("焦虑自评量表", result.getStringExtra("title"));
        // 有时 1 + 经常 2 in group 11, 总是 3 in group 12: the stub scores what was submitted
        assertEquals(6, JSON.parseObject(control("psych/MeasureTestGroupController/getResult?measureId="
                + result.getStringExtra("measureId"))).getJSONObject("data").getJSONObject("sa").getIntValue("score"));
    }

    @Test
    public void emptyOrFailedQuestionListOffersRetry() {
        // No name is given, which this test does not check.
        Intent intent = answerIntent(false, "30", "");
        // The question list request fails once, so the screen opens with the retry button.
        control("stub/fail?path=psych/MeasureScoresController/getAll&times=1");
        ActivityController<AnswerActivity> controller = Robolectric.buildActivity(AnswerActivity.class, intent).setup();
        AnswerActivity answer = controller.get();
        waitForToast("题库获取失败，稍后再试");
        assertTrue(answer.findViewById(R.id.loadBt).isShown());
        // The pause and resume comes before the retry, so the tip check below covers a screen that
        // was left and resumed.
        controller.pause().resume(); // the user steps away and back: the first question's tip still pops up
        answer.findViewById(R.id.loadBt).performClick();
        waitFor(() -> answer.findViewById(R.id.conView).isShown());
        assertTrue(!answer.findViewById(R.id.loadBt).isShown());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing() && shadowOf(tip).getMessage().toString().equals("请根据最近一周的实际感受作答。"));

        // a paid case's measure belongs to no scale: its question list is empty
        String order = JSON.parseObject(control("psych/WeixinPayController/createPreOrder?goodsType=%E8%B0%83%E9%80%82&goodsId=2&sessionId="
                + com.belvolia.mental.util.UserManager.shareInstance().token())).getJSONObject("data").getJSONObject("order").getString("orderId");
        // Marks the case order paid so the stub creates a measure for it.
        control("stub/pay?orderId=" + order);
        // Reads the measure created for the paid order, which is then opened directly in
        // AnswerActivity.
        String measureId = JSON.parseObject(control("psych/MeasureController/getByPayStatusOrder?orderId=" + order)).getJSONObject("data").getString("measureId");
        // Clears earlier toasts so the earlier toast with the same text cannot satisfy the next
        // wait.
        ShadowToast.reset();
        AnswerActivity empty = Robolectric.buildActivity(AnswerActivity.class, new Intent().putExtra("measureId", measureId)).setup().get();
        waitForToast("题库获取失败，稍后再试");
        assertTrue(empty.findViewById(R.id.loadBt).isShown());
    }

    @Test
    public void resultShowsHeaderGroupsAndAssessment() {
        // Female, aged 30, named, with options 1, 2 and 3 for the three questions.
        Intent intent = answerAll(answerIntent(true, "30", "小红"), 1, 2, 3);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        ListView list = result.findViewById(R.id.listView);
        // Four items: the header, two group rows and the overall assessment.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        String header = texts(list.getAdapter().getView(0, null, list)).get(0);
        // The header shows name, sex and age, then the measure time as year-month-day
        // hours:minutes.
        assertTrue(header, header.matches("姓名:小红 +性别:女 +年龄:30岁\n测量时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        View row1 = list.getAdapter().getView(1, null, list), row2 = list.getAdapter().getView(2, null, list);
        assertEquals(Arrays.asList("焦虑情绪", "平静", "紧张", "情绪状态：", "轻度", "注意放松。"), texts(row1));
        assertEquals(Arrays.asList("躯体反应", "放松", "紧绷", "身体状态：", "偏高", "多做深呼吸。"), texts(row2));
        android.widget.ImageView bar = row1.findViewById(R.id.imgIv);
        // Each group row draws its bar as a bitmap image.
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.getDrawable() instanceof BitmapDrawable);
        assertEquals(Arrays.asList("总体评估：轻度焦虑", "适当运动和倾诉。"), texts(list.getAdapter().getView(3, null, list)));
    }

    @Test
    public void anonymousResultAfterFailedReplyRetry() {
        // All first options and no name, which the header below shows under the anonymous name.
        Intent intent = answerAll(answerIntent(false, "40", ""), 0, 0, 0);
        control("stub/fail?path=psych/MeasureTestGroupController/getResult&times=1");
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        waitForToast("结果获取失败，稍后再试");
        TextView loadBt = result.findViewById(R.id.loadBt);
        assertTrue(loadBt.isShown() && loadBt.getText().toString().equals("结果获取失败，稍后再试"));
        // After the failed reply, the next one has code 0 and carries no result, which shows the
        // no-result text.
        control("stub/fail?path=psych/MeasureTestGroupController/getResult&times=1&code=0"); // then a reply with no result
        loadBt.performClick();
        waitFor(() -> loadBt.isShown() && loadBt.getText().toString().equals("暂无结果，稍后再试"));
        // The third request is served normally and fills the list.
        loadBt.performClick();
        ListView list = result.findViewById(R.id.listView);
        waitFor(list::isShown);
        // The header and the assessment are list header and footer views around the two group
        // rows.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).get(0).startsWith("姓名:匿名君 "));
        assertEquals("总体评估：无明显焦虑", texts(list.getAdapter().getView(3, null, list)).get(0));
    }
}
