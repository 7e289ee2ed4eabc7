/*
 * Runs a questionnaire for one measure: it fetches the questions, shows them one at a time as
 * tappable options, and posts the chosen options before opening the result screen. The measure id
 * and title come from the launching intent. request() fills dataList, goToTopic renders the
 * question at an index, and the previous/next buttons move that index. Chosen option positions
 * live in answerMap keyed by question index, and next refuses to advance until the current
 * question has one. On the last question next calls submit(), which turns each answer into a
 * resultId/topicId/score entry and sends them as one JSON string.
 */
package com.belvolia.mental;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvolia.mental.model.TopicModel;
import com.belvolia.mental.util.ComUtil;
import com.belvolia.mental.util.HttpRequst;
import com.belvolia.mental.util.TopBarHelper;
import com.xy.lib.common.JsonHelper;
import com.xy.lib.common.ListUtils;
import com.xy.lib.phone.ScreenUtils;
import com.xy.lib.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerActivity extends BaseActivity {

    /**
     * Maps a question index to the option position tapped on it (the Integer view tag). Answers
     * are kept while moving back and forth, so returning to a question re-highlights its choice.
     */
    HashMap<Integer, Object> answerMap = new HashMap<>();
    private String titleName;
    /**
     * Sent as measureId both when fetching questions and when opening the result screen.
     */
    private String mMersureId;
    /**
     * Index of the question on screen. Only goToTopic changes it, and both nav buttons read it.
     */
    private Integer mIndex = 0;
    private Button nextBt;
    private Button previousBt;
    private LinearLayout conView;
    private TextView titleTv;
    private LinearLayout optionView;
    List<TopicModel> dataList;
    private ScrollView contentView;
    private TextView loadBt;
    /**
     * Text of the last description seen. The top-bar tip icon shows it again, and it stays null
     * until a question with a description has been shown.
     */
    private String mMsg;
    /**
     * One past the highest question index whose description dialog has popped up. Going back to
     * a lower index, or to that one again, does not pop it again.
     */
    private Integer mTipCount = 0;
    /**
     * Set while the screen is paused, cleared when it resumes. While set, goToTopic neither
     * updates mMsg nor pops description dialogs.
     */
    private boolean isStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        initView();
        request();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStop = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
    }

    private void initView() {
        Intent intent = getIntent();
        titleName = intent.getStringExtra("title");
        mMersureId  = intent.getStringExtra("measureId");

        conView = findViewById(R.id.conView);
        titleTv = findViewById(R.id.titleTv);
        optionView = findViewById(R.id.optionView);
        previousBt = findViewById(R.id.previousBt);
        nextBt = findViewById(R.id.nextBt);
        loadBt = findViewById(R.id.loadBt);
        contentView = findViewById(R.id.contentView);

        // The retry button hides itself and refetches. request() shows it again if the fetch fails
        // or returns no questions.
        loadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBt.setVisibility(View.GONE);
                request();
            }
        });

        getTopBarHelper().setTitle(titleName);
        previousBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back one question. On question 0 nothing happens, and goToTopic hides this
                // button there anyway.
                if((mIndex-1)>=0) {
                    goToTopic(dataList.get(mIndex-1),mIndex-1);
                }
            }
        });
        nextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advancing is refused until the current index has an entry in answerMap. On the
                // last index the answers are submitted instead; with 10 questions, for example, a
                // tap at index 9 calls submit().
                if(mIndex<dataList.size()) {
                    if(answerMap.get(mIndex)==null) {
                        showToast("请选择答案");
                    }else{
                        if(mIndex==(dataList.size()-1)) {
                            submit();
                        }else{
                            goToTopic(dataList.get(mIndex+1),mIndex+1);
                        }
                    }
                }
            }
        });
        getTopBarHelper().setLeftImage(R.drawable.fh);
        getTopBarHelper().setRightImage(R.drawable.icon_tip);
        getTopBarHelper().setRightVisibility(View.VISIBLE);
        getTopBarHelper().setCallBack(new TopBarHelper.onBarClickBack() {
            @Override
            public void onLeft() {
                finish();
            }
            @Override
            public void onRight() {
                // Re-shows the latest description. It does nothing until a question with a
                // description has been shown.
                if(mMsg!=null) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(AnswerActivity.this);
                    normalDialog.setTitle("提示");
                    normalDialog.setMessage(mMsg);
                    normalDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    normalDialog.show();
                }
            }
        });
    }

    private void goToTopic(final TopicModel topicModel, final Integer index) {
        // A question without a description leaves mMsg unchanged, so the tip icon can still show
        // an earlier question's text.
        if(topicModel.getScaleAnalytes().getAnalyteDesc()!=null&&!isStop) {
            String desc = topicModel.getScaleAnalytes().getAnalyteDesc();
            mMsg = desc;
            // An equal index also shows the dialog, so question 0 shows it on first load while
            // mTipCount is still 0.
            if(mTipCount<=index) {
                mTipCount=index+1;
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
                normalDialog.setTitle("提示");
                normalDialog.setMessage(desc);
                normalDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                normalDialog.show();
            }
        }
        // Scrolls back to the top and hides conView while the options are rebuilt; conView is made
        // visible again after the loop.
        contentView.scrollTo(0,0);
        mIndex = index;
        previousBt.setVisibility(mIndex==0?View.GONE:View.VISIBLE);
        // On the last question the next button's label changes to the submit wording, matching the
        // submit() branch in its click handler.
        nextBt.setText(mIndex==dataList.size()-1?"提交":"下一题");
        conView.setVisibility(View.GONE);
        optionView.removeAllViews();

        titleTv.setText(topicModel.getScaleAnalytes().getAnalyteName());

        final List<TopicModel.Options> list = topicModel.getScaleTopics();
        int padding = ScreenUtils.dip2px(8);
        // Every option background is the screen width minus 80dp wide.
        final int  w = ScreenUtils.getScreenWidth()-ScreenUtils.dip2px(80);
        // -1 matches no option position, so an unanswered question shows every option in the
        // normal color.
        int chosen = -1;
        if(answerMap.get(index)!=null) {
            chosen = (int)answerMap.get(index);
        }
        for(Integer i=0;i<list.size();i++){
            TopicModel.Options options = list.get(i);
            TextView textView = new TextView(this);
            textView.setTextColor(Color.WHITE);
            textView.setText(options.getTopicName());
            textView.setPadding(0,padding,0,padding);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The tag is the option position. The click handler stores it in answerMap and finds
            // sibling options by it.
            textView.setTag(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,padding,0,padding);
            // The height is measured before the view is added, and the background's corner radius
            // is half of it. The same w and h are reused when the click handler repaints the
            // options.
            final int h = ViewUtils.getViewHeight(textView);
            if(chosen == i) {
                Bitmap bitmap = ComUtil.createRadiusImage(w,h, Color.parseColor("#f3187a"),h/2);
                textView.setBackground(new BitmapDrawable(bitmap));
            }else{
                Bitmap bitmap = ComUtil.createRadiusImage(w,h, Color.parseColor("#1cbdb4"),h/2);
                textView.setBackground(new BitmapDrawable(bitmap));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the choice, then repaints every option so only the tapped one has
                    // the highlight color.
                    answerMap.put(index,v.getTag());
                    for(Integer j=0;j<list.size();j++){
                        // Each option was added with tag j, so this lookup returns the option at
                        // position j.
                        TextView tv = optionView.findViewWithTag(j);
                        if(j==v.getTag()) {
                            Bitmap bitmap = ComUtil.createRadiusImage(w,h, Color.parseColor("#f3187a"),h/2);
                            tv.setBackground(new BitmapDrawable(bitmap));
                        }else{
                            Bitmap bitmap = ComUtil.createRadiusImage(w,h, Color.parseColor("#1cbdb4"),h/2);
                            tv.setBackground(new BitmapDrawable(bitmap));
                        }
                    }
                }
            });
            optionView.addView(textView,layoutParams);
        }

        conView.setVisibility(View.VISIBLE);
    }

    private void request() {
        // The loading dialog stays up until the response arrives, and both branches of the
        // callback hide it.
        showDialog("获取题库中");
        HashMap<String,String> map = new HashMap<>();
        map.put("measureId", mMersureId);
        HttpRequst.share().get(HttpRequst.Url_topicList, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                // Views are only touched inside runOnUiThread, so the callback may run on any
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if(result.code ==0) {
                            dataList = JsonHelper.parseArray(result.data, TopicModel.class);
                            // An empty question list is handled like a failed request: the retry
                            // button is shown and a toast is displayed.
                            if(ListUtils.isEmpty(dataList)) {
                                loadBt.setVisibility(View.VISIBLE);
                                showToast("题库获取失败，稍后再试");
                            }else{
                                contentView.setVisibility(View.VISIBLE);
                                goToTopic(dataList.get(0),0);
                            }
                        }else{
                            loadBt.setVisibility(View.VISIBLE);
                            showToast("题库获取失败，稍后再试");
                        }
                    }
                });
            }
        });
    }


    private void submit() {
        showDialog("提交答案中");
        ArrayList<HashMap<String,String>> list =new ArrayList<>();
        // Keys run from 0 to n-1 without gaps, because next only advances after an answer and
        // submit runs only from the last index. Indexing dataList by i therefore pairs each answer
        // with its question.
        for(int i=0;i<answerMap.size();i++) {
            HashMap<String,String> map = new HashMap<>();
            TopicModel model = dataList.get(i);
            // The stored tag is turned back into an int through its string form, then used to pick
            // the chosen option.
            int index = Integer.parseInt(answerMap.get(i)+"");
            TopicModel.Options op = model.getScaleTopics().get(index);
            map.put("resultId",model.getResultId()+"");
            map.put("topicId",op.getTopicId()+"");
            map.put("originalScore",op.getScore()+"");
            list.add(map);
        }
        HashMap<String,Object> data = new HashMap<>();
        data.put("measureScores",list);
        HashMap<String,String> map = new HashMap<>();
        // The list is wrapped as {"measureScores":[...]} and sent as the single form field
        // jsonStr.
        map.put("jsonStr",JsonHelper.toJson(data));

        HttpRequst.share().post(HttpRequst.Url_submit, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if(result.code ==0) {
                            // On success the result screen gets the same measureId and title. This
                            // screen then finishes, so going back does not return to the finished
                            // questionnaire.
                            Intent i = new Intent(AnswerActivity.this,ResultActivity.class);
                            i.putExtra("measureId",mMersureId);
                            i.putExtra("title",titleName);
                            startActivity(i);
                            finish();
                        }else{
                            showToast("答案提交失败");
                        }
                    }
                });
            }
        });
    }

}
