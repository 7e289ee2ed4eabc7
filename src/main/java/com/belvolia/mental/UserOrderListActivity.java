/*
 * Lists the signed-in user's service orders in a pull-to-refresh list and opens a follow-up screen
 * when a row is tapped. request loads all orders in one call, triggered on create, on pull down
 * and from the retry text view loadBt. Each response replaces the adapter's list, then shows
 * either the list or loadBt with an empty or failure message. The inner Adapter renders rows
 * through ViewHolder and picks the target screen from an order's goods type and work status, and
 * getDateToString formats the creation time.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvolia.mental.model.OrderModel;
import com.belvolia.mental.util.HttpRequst;
import com.belvolia.mental.util.UserManager;
import com.xy.lib.common.JsonHelper;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserOrderListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>{

    private TextView loadBt;
    private PullToRefreshListView refreshListView;

    private Adapter mAdapter;

    /**
     * Latest parsed order list; the adapter is given this same reference on each successful load.
     */
    private List<OrderModel> orderSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        initView();
        request();
    }

    private void initView() {
        loadBt = findViewById(R.id.loadBt);
        refreshListView = findViewById(R.id.listView);
        refreshListView.setOnRefreshListener(this);
        // With scroll loading off and no more data claimed, only the pull-down gesture starts a
        // load, and onPullUpToRefresh is left empty.
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setHasMoreData(false);

        ListView listView = refreshListView.getRefreshableView();
        // A transparent cache color hint keeps the list from painting a solid color behind rows
        // while scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);

        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        getTopBarHelper().setTitle("我的服务");
        getTopBarHelper().setLeftImage(R.drawable.fh);

        loadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry view is hidden during the load, and request shows it again if the
                // result is empty or fails.
                loadBt.setVisibility(View.GONE);
                request();
            }
        });
    }


    private void request() {
        showDialog("加载中");
        HashMap<String, String> map = new HashMap<>();
        // user() is dereferenced directly, so a logged-in user is a precondition; the id becomes a
        // string by concatenation.
        map.put("userId", ""+UserManager.shareInstance().user().getUserId());
        HttpRequst.share().post(HttpRequst.Url_user_orderlist,  map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        // The pull-down indicator is reset on every response, including loads
                        // started from onCreate or loadBt.
                        refreshListView.onPullDownRefreshComplete();

                        if(result.code==0){
                            orderSource = JsonHelper.parseArray(result.data,OrderModel.class);
                            // The new source is set before notifyDataSetChanged so the list
                            // redraws with the new orders; an empty result hides the list instead.
                            mAdapter.setDataSource(orderSource);
                            mAdapter.notifyDataSetChanged();
                            if(orderSource.size()>0){
                                refreshListView.setVisibility(View.VISIBLE);
                                loadBt.setVisibility(View.GONE);
                            } else {
                                loadBt.setText("暂无数据，稍后再试");
                                refreshListView.setVisibility(View.GONE);
                                loadBt.setVisibility(View.VISIBLE);
                              showToast("暂无数据，稍后再试");
                            }
                        } else {
                            loadBt.setText("加载失败，稍后再试");
                            refreshListView.setVisibility(View.GONE);
                            loadBt.setVisibility(View.VISIBLE);
                            showToast("加载失败，稍后再试");
                        }

                    }
                });
            }
        });
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull down reloads the whole list rather than appending to it.
        request();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Rows come from dataSource, which setDataSource replaces wholesale; until it is set, getCount
     * returns zero.
     */
    public class Adapter extends BaseAdapter {

        private List<OrderModel> dataSource;


        public void setDataSource(List<OrderModel> s) {
            dataSource = s;
        }

        @Override
        public int getCount() {
            return dataSource != null ? dataSource.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they do not follow an order across reloads.
            return position;
        }

        public OrderModel getData(int i) {
            // Returns null when the list is empty or i is at or past the end, for example i = 3
            // with 3 items.
            if (getCount() == 0 || getCount() <= i) {
                return null;
            }
            return dataSource.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
            // takes it back from the tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_order, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OrderModel model = getData(position);

            if(model != null) {
                holder.titleTv.setText(model.getGoodsName());
                holder.feeTv.setText(model.getOrderMoney() + "元");
                holder.statusTv.setText(model.getWorkStatus());
                holder.orderNoTv.setText(model.getThirdOrderNo());
                // createDate is parsed as epoch milliseconds and shown as year-month-day and
                // 24-hour hour:minute.
                String date = getDateToString(Long.valueOf(model.getCreateDate()), "yyyy-MM-dd HH:mm");
                holder.timeTv.setText(date);
            }

            // The listener is set again on every bind so a recycled view opens the order now at
            // this position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing opens unless measureId is set, even for goods types that do not pass
                    // it on. Because the goods type holds one value, at most one branch runs: "量表"
                    // opens ResultActivity when the work status is "完成" and AnswerActivity
                    // otherwise, both with measureId. "调适" opens CaseActivity and "心阶段" opens
                    // PeriodActivity, both with goodsId.
                    if(model.getMeasureId() != null) {
                        if(model.getGoodsType()!=null && model.getGoodsType().equals("量表")){
                            if( model.getWorkStatus()!=null && model.getWorkStatus().equals("完成")) {
                                Intent intent = new Intent(UserOrderListActivity.this, ResultActivity.class);
                                intent.putExtra("title", model.getGoodsName());
                                intent.putExtra("measureId", "" + model.getMeasureId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(UserOrderListActivity.this, AnswerActivity.class);
                                intent.putExtra("title", model.getGoodsName());
                                intent.putExtra("measureId", "" + model.getMeasureId());
                                startActivity(intent);
                            }
                        }

                        if(model.getGoodsType()!=null && model.getGoodsType().equals("调适")){
                            Intent intent = new Intent(UserOrderListActivity.this, CaseActivity.class);
                            intent.putExtra("caseId", "" + model.getGoodsId());
                            startActivity(intent);
                        }

                        if(model.getGoodsType()!=null && model.getGoodsType().equals("心阶段")){
                            Intent intent = new Intent(UserOrderListActivity.this, PeriodActivity.class);
                            intent.putExtra("periodId", "" + model.getGoodsId());
                            startActivity(intent);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * ButterKnife.bind fills these fields through UserOrderListActivity$ViewHolder_ViewBinding,
     * which needs them to be non-private.
     */
    static class ViewHolder{
        @BindView(R.id.titleTv)
        TextView titleTv;
        @BindView(R.id.feeTv)
        TextView feeTv;
        @BindView(R.id.statusTv)
        TextView statusTv;
        @BindView(R.id.payStatusTv)
        TextView payStatusTv;
        @BindView(R.id.timeTv)
        TextView timeTv;
        @BindView(R.id.orderNoTv)
        TextView orderNoTv;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call with the default locale and time zone, so the
     * same milliseconds can print differently on devices set to other zones.
     */
    public static String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

}
