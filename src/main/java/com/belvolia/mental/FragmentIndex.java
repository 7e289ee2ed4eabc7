/*
 * Builds a pull-to-refresh list whose header holds a banner carousel and a grid of category tiles,
 * and whose rows are gauge items. initView sets up the header and adapter and draws any banner,
 * category and list JSON cached in preferences. request then fetches the three sections
 * separately, caching and parsing each success. Banner and category replies redraw the header
 * through updateView on the UI thread, while the list reply only refreshes the adapter. Taps open
 * CategoryActivity, GaugeDetailActivity, CaseActivity or PeriodActivity, passing the chosen item
 * as JSON or as an id.
 */
package com.belvolia.mental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvolia.mental.model.BannerModel;
import com.belvolia.mental.model.CategoryModel;
import com.belvolia.mental.model.GaugeModel;
import com.belvolia.mental.util.HttpRequst;
import com.belvolia.mental.view.banner.AdPlayBanner;
import com.bumptech.glide.Glide;
import com.xy.lib.app.PreferencesHelper;
import com.xy.lib.common.JsonHelper;
import com.xy.lib.common.ListUtils;
import com.xy.lib.phone.ScreenUtils;
import com.xy.lib.view.ViewUtils;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import me.codeboy.android.aligntextview.AlignTextView;

public final class FragmentIndex extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    @BindView(R.id.listView)
    PullToRefreshListView refreshListView;
    /**
     * Frame inside the list header; updateView places category tiles in it with absolute margins.
     */
    private FrameLayout categoryView;
    /**
     * Kept hidden, with its height set to 1, until updateView has banner data.
     */
    private AdPlayBanner bannerView;

    private Adapter mAdapter;
    /**
     * Latest parsed data for each section; only a successful reply replaces it, and each stays
     * null until the cache or the network supplies it.
     */
    private List<BannerModel> bannerSource;
    private List<CategoryModel>categorySource;
    private List<GaugeModel> gaugeSource;

    public FragmentIndex(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshListView = view.findViewById(R.id.listView);
        initView();
        request();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        request();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private void initView(){

        refreshListView.setOnRefreshListener(this);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setHasMoreData(false);

        ListView listView = refreshListView.getRefreshableView();
        listView.setCacheColorHint(Color.TRANSPARENT);

        // Inflated with no parent and added as a list header so it scrolls with the rows; this one
        // header holds both the banner and the category frame.
        View headerView = getLayoutInflater().inflate(R.layout.view_banner, null);
        bannerView = headerView.findViewById(R.id.banner);
        bannerView.setVisibility(View.GONE);
        ViewUtils.setViewHeight(bannerView, 1);

        bannerView.setBannerBackground(Color.BLACK);
        // setUp runs here with no pages, and again in updateView after the pages are set.
        bannerView.setImageLoadType(AdPlayBanner.ImageLoaderType.GLIDE)
                .setOnPageClickListener(new AdPlayBanner.OnPageClickListener() {
                    @Override
                    public void onPageClick(BannerModel bannerModel, int postion) {
                        onClickBanner(bannerModel);
                    }
                })
                .setAutoPlay(true)//是否自动播放
                .setIndicatorType(AdPlayBanner.IndicatorType.POINT_INDICATOR)//指示器模式
                .setNumberViewColor(0xcc00a600, 0xccea0000, Color.WHITE).setInterval(4000).setBannerBackground(Color.parseColor("#ececec")).setUp();

        categoryView = headerView.findViewById(R.id.category);
        listView.addHeaderView(headerView);
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        // All three caches share one preferences group under separate keys, the same keys request
        // writes; a missing key leaves that section's field null.
        String bannerString = PreferencesHelper.getInstance("cache_data").getString("home_banner");
        String categoryString = PreferencesHelper.getInstance("cache_data").getString("home_category");
        String listString = PreferencesHelper.getInstance("cache_data").getString("home_list");
        if(bannerString != null){
            bannerSource = JsonHelper.parseArray(bannerString, BannerModel.class);
        }
        if(categoryString != null){
            categorySource = JsonHelper.parseArray(categoryString, CategoryModel.class);
        }
        // The cached list goes straight to the adapter here, because updateView only draws the
        // header sections.
        if(listString != null){
            gaugeSource = JsonHelper.parseArray(listString, GaugeModel.class);
            mAdapter.setDataSource(gaugeSource);
            mAdapter.notifyDataSetChanged();

        }
        // Runs even with nothing cached; empty sections are skipped and only the pull-down
        // completion call takes effect.
        updateView();
    }

    private void updateView(){

        // With no context, as when the fragment is detached, nothing is drawn, not even the
        // pull-down completion.
        Context context = getContext();
        if(context != null){
            // Banner and tile sizes come from the screen width; with a width of 1080 the banner is
            // 540 high and each tile is 216 wide.
            int width = ScreenUtils.getScreenWidth();
            if(!ListUtils.isEmpty(bannerSource)){
                ViewUtils.setViewHeight(bannerView, width/2);
                bannerView.setVisibility(View.VISIBLE);
                bannerView.setInfoList(bannerSource).setUp();

            }

            if(!ListUtils.isEmpty(categorySource)){
                // Old tiles are removed first, so each reply rebuilds the grid instead of stacking
                // duplicates.
                categoryView.removeAllViews();
                int itemWidth = width/5;
                // Tiles are 5/4 as tall as they are wide: a width of 1080 gives tiles 216 by 270.
                int itemHeight = itemWidth*5/4;
                // tvTop is the height left in a tile after the icon (itemWidth/3), the label
                // height d from dip2px(16) and 8 more. It is split in half above the icon and
                // below the label. With 216 by 270 tiles, tvTop = 270 - 72 - d - 8 = 190 - d, so
                // both half-gaps plus the icon and label fill 262 of the 270, up to integer
                // rounding.
                int tvTop = itemHeight - itemWidth/3 - ScreenUtils.dip2px(16) - 8;

                // categories are laid out in a grid of five items per row
                for (int i=0;i<categorySource.size(); i++) {
                    final CategoryModel model = categorySource.get(i);
                        RelativeLayout view = new RelativeLayout(getContext());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                        // Tile i sits at column i%5 and row i/5; tile 7 gets a left margin of
                        // 2*216 = 432 and a top margin of 1*270 = 270.
                        layoutParams.leftMargin = i%5*itemWidth;
                        layoutParams.topMargin = i/5*itemHeight;
                        view.setLayoutParams(layoutParams);
                        view.setTag(model);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                                intent.putExtra("category", JsonHelper.toJson(model));
                                getActivity().startActivity(intent);
                            }
                        });
                        categoryView.addView(view);

                        ImageView iconView = new ImageView(getContext());
                        RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(itemWidth/3, itemWidth/3);
                        ivLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        ivLayoutParams.topMargin = tvTop/2;
                        Glide.with(context).load(model.getTypeNormalImage()).into(iconView);
                        iconView.setLayoutParams(ivLayoutParams);
                        view.addView(iconView);

                        TextView textView = new TextView(getContext());
                        textView.setText(model.getTypeName());
                        textView.setTextSize(12);
                        textView.setTextColor(Color.parseColor("#6b9a90"));
                        // The label's height is the same dip2px(16) that tvTop subtracts, so its
                        // bottom margin of tvTop/2 mirrors the icon's top margin.
                        RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dip2px(16));
                        tvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        tvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        tvLayoutParams.bottomMargin = tvTop/2;
                        textView.setLayoutParams(tvLayoutParams);
                    view.addView(textView);

                }
            }
            // Runs on every updateView, so the first banner or category response, failed or not,
            // ends a pull-down even if other requests are still pending.
            refreshListView.onPullDownRefreshComplete();
        }
    }

    void request(){

        // The three requests run independently and may finish in any order. A non-zero code leaves
        // that section's cache and data as they were; a banner or category reply of any code
        // still redraws and ends a pull-down.
        HttpRequst.share().get(HttpRequst.Url_homeBanner, null, new HttpRequst.CallBack() {
            @Override
            public void onResponse(HttpRequst.Result result) {
                if(result.code == 0){
                    PreferencesHelper.getInstance("cache_data").putString("home_banner", result.data);
                    bannerSource = JsonHelper.parseArray(result.data, BannerModel.class);
                }
                // A detached fragment skips the redraw, but a success has already been cached, and
                // the next initView draws it from there.
                Activity act = getActivity();
                if(act != null)
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                        }
                    });
            }
        });
        HttpRequst.share().get(HttpRequst.Url_homeCatogery, null, new HttpRequst.CallBack() {
            @Override
            public void onResponse(HttpRequst.Result result) {
                if(result.code == 0){
                    PreferencesHelper.getInstance("cache_data").putString("home_category", result.data);
                    categorySource = JsonHelper.parseArray(result.data, CategoryModel.class);
                }
                Activity act = getActivity();
                if(act != null)
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                        }
                    });
            }
        });

        // Only the list request sends a query parameter: a fixed status filter.
        HashMap<String, String> map = new HashMap<>();
        map.put("status", "已上架");
        HttpRequst.share().get(HttpRequst.Url_homeList, map, new HttpRequst.CallBack() {
            @Override
            public void onResponse(HttpRequst.Result result) {
                // Unlike the other two replies, a failed list reply does nothing on the UI thread,
                // and a success only refreshes the adapter; this callback never calls updateView,
                // so it never ends a pull-down.
                if(result.code == 0){
                    PreferencesHelper.getInstance("cache_data").putString("home_list", result.data);
                    gaugeSource = JsonHelper.parseArray(result.data, GaugeModel.class);

                    Activity act = getActivity();
                    if(act != null)
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setDataSource(gaugeSource);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                }
            }
        });
    }

    public void onClickBanner(BannerModel bannerModel){
        // The banner's type string picks the target screen, and each screen receives the banner id
        // as a string extra under its own key; a type that matches none of the three literals does
        // nothing.
        if(bannerModel.getType().equals("量表")){
            Intent intent = new Intent(getActivity(), GaugeDetailActivity.class);
            intent.putExtra("gaugeId", ""+bannerModel.getId());
            getActivity().startActivity(intent);
        }else if(bannerModel.getType().equals("调适")){
            Intent intent = new Intent(getActivity(), CaseActivity.class);
            intent.putExtra("caseId", ""+bannerModel.getId());
            getActivity().startActivity(intent);
        }else if(bannerModel.getType().equals("心阶段")){
            Intent intent = new Intent(getActivity(), PeriodActivity.class);
            intent.putExtra("periodId", ""+bannerModel.getId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Supplies the gauge rows below the header; the ListView offsets positions for the header
     * itself, so position here indexes dataSource directly.
     */
    public class  Adapter extends BaseAdapter {

        private List<GaugeModel> dataSource;
        public void setDataSource(List<GaugeModel> source){
            dataSource = source;
        }
        @Override
        public int getCount() {
            return dataSource != null?dataSource.size():0;
        }

        @Override
        public Object getItem(int position) {
            // Always null; getView reads rows through getData.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public GaugeModel getData(int position) {
            // Null for a position at or past the end, e.g. 5 in a 5-item list, or when there is no
            // data.
            return getCount()!=0&&getCount()>position?dataSource.get(position):null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = View.inflate(parent.getContext(),  R.layout.item_gauge, null);
                // ButterKnife.bind in the holder's constructor finds its views through
                // FragmentIndex$ViewHolder_ViewBinding, so item_gauge must contain all five ids.
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final GaugeModel model = getData(position);
            if(model != null){
                Glide.with(FragmentIndex.this).load(model.getScaleNormalImage()).into(viewHolder.iconIv);
                viewHolder.titleTv.setText(model.getScaleName());
                viewHolder.descTv.setText(model.getScaleDesc());
                // The price goes to feeTv here, where the case list writes countTv; a price of 0
                // shows a fixed label, and any other price shows its value between the currency
                // literals.
                if(model.getScalePrice() == 0){
                  viewHolder.feeTv.setText("免费");
                }else {
                    viewHolder.feeTv.setText("￥"+model.getScalePrice()+"元");
                }
            }
            // Set on every bind, so a recycled row opens the model of its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GaugeDetailActivity.class);
                    intent.putExtra("gauge", JsonHelper.toJson(model));
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * FragmentCase's adapter also uses this holder, so item_case and item_gauge must both supply
     * every id below.
     */
    static class ViewHolder{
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


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
