/*
 * Shows a pull-to-refresh list of case items, first from a JSON string cached in preferences and
 * then from a network request. onViewCreated finds the list view, and initView sets up the
 * listener, adapter and title and draws any cached list. request then fetches the list; a success
 * overwrites both the cache and caseSource, and updateView passes caseSource to the adapter on the
 * UI thread. A pull-down reruns request, and each reply that arrives while attached ends the
 * pull-down indicator. Tapping a row opens CaseActivity with that row's model as JSON.
 */
package com.belvolia.mental;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvolia.mental.model.CaseModel;
import com.belvolia.mental.util.HttpRequst;
import com.bumptech.glide.Glide;
import com.xy.lib.app.PreferencesHelper;
import com.xy.lib.common.JsonHelper;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshListView;

import java.util.List;

import me.codeboy.android.aligntextview.AlignTextView;

public class FragmentCase extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>{

    @BindView(R.id.listView)
    PullToRefreshListView refreshListView;

    private Adapter mAdapter;
    /**
     * Latest parsed list; initView writes it from the cache, request's callback writes it on
     * success, and updateView reads it.
     */
    private List<CaseModel> caseSource;

    public FragmentCase(){}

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
        return inflater.inflate(R.layout.fragment_case, container, false);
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

    /**
     * Does nothing; initView turns off scroll loading and marks that there is no more data.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private void initView(){

        refreshListView.setOnRefreshListener(this);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setHasMoreData(false);

        ListView listView = refreshListView.getRefreshableView();
        // A transparent cache colour hint keeps rows from flashing a solid colour while scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);

        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        getTopBarHelper().setTitle("调适");

        // A string cached by an earlier successful request lets the list show before the network
        // answers; with nothing cached the list stays empty until request succeeds.
        String caseString = PreferencesHelper.getInstance("cache_data").getString("case_list");
        if(caseString != null){
            caseSource = JsonHelper.parseArray(caseString, CaseModel.class);
            updateView();
        }
    }

    private void updateView(){
        // The adapter holds this same list reference, so notifyDataSetChanged is what makes the
        // ListView rebuild its rows from it.
        mAdapter.setDataSource(caseSource);
        mAdapter.notifyDataSetChanged();

        // Ends the indicator started by onPullDownToRefresh; request's failure branch calls this
        // directly, so a failed pull-down also stops.
        refreshListView.onPullDownRefreshComplete();
    }

    void request(){
        HttpRequst.share().get(HttpRequst.Url_skillList, null, new HttpRequst.CallBack() {
            @Override
            public void onResponse(HttpRequst.Result result) {

                // Only code 0 counts as success. The raw data string is cached unchanged and
                // parsed here, before the switch to the UI thread.
                if(result.code == 0){
                    PreferencesHelper.getInstance("cache_data").putString("case_list", result.data);
                    caseSource = JsonHelper.parseArray(result.data, CaseModel.class);
                }

                // When the fragment is detached getActivity is null and no redraw happens, but a
                // success has already been cached and parsed.
                Activity act = getActivity();
                if(act != null)
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.code == 0){
                            updateView();
                        }else {
                            refreshListView.onPullDownRefreshComplete();
                        }
                    }
                });
            }
        });
    }
    public class  Adapter extends BaseAdapter {

        private List<CaseModel> dataSource;
        public void setDataSource(List<CaseModel> source){
            dataSource = source;
        }
        @Override
        public int getCount() {
            return dataSource != null?dataSource.size():0;
        }

        @Override
        public Object getItem(int position) {
            // Always null; rows read their model through getData instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CaseModel getData(int position) {
            // Returns null instead of throwing when position is at or past the end, e.g. position
            // 3 of a 3-item list; with no data getCount is 0 and the result is null.
            return getCount()!=0&&getCount()>position?dataSource.get(position):null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use the FragmentIndex holder, so item_case is bound through
            // FragmentIndex$ViewHolder_ViewBinding and must contain all five ids it requires.
            FragmentIndex.ViewHolder viewHolder;

            if (convertView == null) {
                convertView = View.inflate(parent.getContext(),  R.layout.item_case, null);
                viewHolder = new FragmentIndex.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (FragmentIndex.ViewHolder)convertView.getTag();
            }

            final CaseModel model = getData(position);
            if(model != null){
                Glide.with(FragmentCase.this).load(model.getNormalImage()).into(viewHolder.iconIv);
                viewHolder.titleTv.setText(model.getSkillCaseName());
                viewHolder.descTv.setText(model.getSkillCaseDesc());
                // A price of 0 shows a fixed label in countTv; any other price is written between
                // the two currency literals.
                if(model.getPrice() == 0){
                    viewHolder.countTv.setText("免费");
                }else {
                    viewHolder.countTv.setText("￥"+model.getPrice()+"元");
                }
            }
            // The listener is replaced on each bind, so a recycled row opens the model of its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CaseActivity.class);
                    intent.putExtra("case", JsonHelper.toJson(model));
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }
    }

    static class ViewHolder{
        /**
         * These fields are filled by FragmentCase$ViewHolder_ViewBinding when ButterKnife.bind
         * runs in the constructor.
         */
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
