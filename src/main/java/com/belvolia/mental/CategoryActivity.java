/*
 * Lists the on-shelf gauges of one category, passed as the JSON "category" extra. request fetches
 * the gauges by typeId into Adapter and runs again on pull-down or on a tap on loadBt, which also
 * shows the empty and failure messages. Tapping a row opens GaugeDetailActivity with that gauge as
 * JSON.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvolia.mental.model.CategoryModel;
import com.belvolia.mental.model.GaugeModel;
import com.belvolia.mental.util.HttpRequst;
import com.bumptech.glide.Glide;
import com.xy.lib.common.JsonHelper;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import me.codeboy.android.aligntextview.AlignTextView;

public class CategoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private CategoryModel mModel;
    private PullToRefreshListView refreshListView;
    private List<GaugeModel> gaugeSource;
    private Adapter mAdapter;
    private TextView loadBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initView();
        request();
    }

    private void initView(){
        getTopBarHelper().setLeftImage(R.drawable.fh);
        // Parsed here because request, called right after initView in onCreate, reads the typeId.
        mModel = JsonHelper.parseObject(getIntent().getStringExtra("category"),CategoryModel.class);
        loadBt = findViewById(R.id.loadBt);
        refreshListView = findViewById(R.id.categorgListView);
        refreshListView.setOnRefreshListener(this);
        // Only pull-down refresh is used, so the list has no paging.
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setHasMoreData(false);
        ListView listView = refreshListView.getRefreshableView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        loadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBt.setVisibility(View.GONE);
                request();
            }
        });

        getTopBarHelper().setTitle(mModel.getTypeName());
    }

    private void request(){
        showDialog("加载中");
        HashMap<String, String> map = new HashMap<>();
        map.put("typeId", ""+mModel.getTypeId());
        map.put("status", "已上架");

        HttpRequst.share().get(HttpRequst.Url_catogeryList, map, new HttpRequst.CallBack() {

            @Override
            public void onResponse(final HttpRequst.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        // Ends the pull indicator for both the first load and pull-down reloads.
                        refreshListView.onPullDownRefreshComplete();
                        if (result.code == 0) {
                            gaugeSource = JsonHelper.parseArray(result.data, GaugeModel.class);
                            mAdapter.setDataSource(gaugeSource);
                            mAdapter.notifyDataSetChanged();

                            // An empty list and a failed request both hide the list and show
                            // loadBt, each with its own text; tapping loadBt hides it and requests
                            // again.
                            if(gaugeSource.size() > 0) {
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
        request();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    static class ViewHolder {
        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
        @BindView(R.id.iconIv)
        ImageView iconIv;
        @BindView(R.id.titleTv)
        TextView titleTv;
        @BindView(R.id.descTv)
        AlignTextView descTv;
        @BindView(R.id.countTv)
        TextView countTv;
        @BindView(R.id.feeTv)
        TextView feeTv;
    }

    public class Adapter extends BaseAdapter {
        private List<GaugeModel> dataSource;
        public void setDataSource(List<GaugeModel> source) {
            dataSource = source;
        }
        @Override
        public int getCount() {
            // Before the first response the data source is null, so the list shows zero rows.
            return dataSource != null ? dataSource.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows read their data through getData instead of this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        public GaugeModel getData(int position) {
            // Returns null for any position past the end, including on an empty list.
            return getCount() != 0 && getCount() > position ? dataSource.get(position) : null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their holder in the view tag, so the cast below expects the same
            // FragmentIndex.ViewHolder type that created it.
            FragmentIndex.ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_gauge, null);
                holder = new FragmentIndex.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FragmentIndex.ViewHolder) convertView.getTag();
            }

            final GaugeModel model = getData(position);
            // When model is null the recycled row keeps its previous contents.
            if(model != null) {
                Glide.with(CategoryActivity.this).load(model.getScaleBigImage()).into(holder.iconIv);
                holder.titleTv.setText(model.getScaleName());
                holder.descTv.setText(model.getScaleDesc());

                if(model.getScalePrice() == 0){
                    holder.feeTv.setText("免费");
                }else {
                    holder.feeTv.setText("￥"+model.getScalePrice()+"元");
                }
            }
            // The listener is replaced on every bind so that a recycled row opens its current
            // gauge.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CategoryActivity.this, GaugeDetailActivity.class);
                    intent.putExtra("gauge", JsonHelper.toJson(model));
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
