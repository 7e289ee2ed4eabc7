/*
 * Shows a pull-to-refresh list of period entries, first from a JSON copy kept in preferences and
 * then from a network request that also rewrites that copy. onViewCreated finds the list, runs
 * initView to attach the adapter and load any cached list, then calls request; pulling down calls
 * request again. The response parses into periodSource, and the list update is handed to the
 * activity's UI thread, where updateView points the adapter at that list and ends the refresh.
 * Tapping a row opens PeriodActivity with the row's model as JSON under "period".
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

import com.belvolia.mental.model.PeriodModel;
import com.belvolia.mental.util.HttpRequst;
import com.bumptech.glide.Glide;
import com.xy.lib.app.PreferencesHelper;
import com.xy.lib.common.JsonHelper;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshListView;

import java.util.List;

import me.codeboy.android.aligntextview.AlignTextView;

public class FragmentPeriod extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    @BindView(R.id.listView)
    PullToRefreshListView refreshListView;
    private Adapter mAdapter;
    /**
     * Shared between the response callback, which assigns it, and updateView on the UI thread,
     * which passes it to the adapter.
     */
    private List<PeriodModel> periodSource;

    /**
     * Holds the five views of one row; its constructor binds them through the generated binding
     * class.
     */
    static class ViewHolder {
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
    /**
     * Backs the list with the PeriodModel list it is given, keeping the reference, so updateView
     * must call notifyDataSetChanged after setDataSource for rows to change.
     */
    public class Adapter extends BaseAdapter {
        private List<PeriodModel> dataSource;
        public void setDataSource(List<PeriodModel> source) {
            dataSource = source;
        }

        @Override
        public int getCount() {
            // A null source counts as an empty list, so the list shows no rows before the first
            // load.
            return dataSource != null ? dataSource.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read through getData rather than through this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public PeriodModel getData(int position) {
            // Positions at or past the end give null, e.g. position 3 when the list holds 3 items.
            return getCount() == 0 || getCount() <= position ? null : dataSource.get(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FragmentIndex.ViewHolder holder;
            // Rows are recycled: item_case is inflated and its holder stored as the tag only for a
            // new row; a reused row gets its holder back from the tag.
            if(convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_case, null);
                holder = new FragmentIndex.ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (FragmentIndex.ViewHolder) convertView.getTag();
            }

            final PeriodModel model = getData(position);
            // When getData gives null, the recycled row keeps the image and texts of the item it
            // showed before.
            if (model != null) {
                Glide.with(FragmentPeriod.this).load(model.getNormalImage()).into(holder.iconIv);
                holder.titleTv.setText(model.getHisName());
                holder.descTv.setText(model.getHisDesc());
                // A price of 0 shows the free label; any other price is wrapped in currency marks,
                // e.g. 30 gives "￥30元".
                if(model.getPrice() == 0) {
                    holder.countTv.setText("免费");
                }else {
                    holder.countTv.setText("￥" + model.getPrice() + "元");
                }
            }
            // The listener is replaced on every getView call, so a recycled row opens the model of
            // its current position, which is captured as final.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PeriodActivity.class);
                    intent.putExtra("period", JsonHelper.toJson(model));
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }
    }

    public FragmentPeriod() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_period, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is looked up here, so refreshListView is set before initView uses it.
        refreshListView = view.findViewById(R.id.listView);
        initView();
        // initView must run first, because the response path reaches updateView, which needs
        // mAdapter and refreshListView.
        request();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        request();
    }

    /**
     * Pull-up does nothing; initView turns off scroll loading and reports that there is no more
     * data.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    private void initView() {
        refreshListView.setOnRefreshListener(this);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setHasMoreData(false);
        ListView listView = refreshListView.getRefreshableView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        getTopBarHelper().setTitle("心阶段");



        // The list saved by a successful request under "period_list" is shown at once, so the
        // screen is filled while the new request is pending.
        String data = PreferencesHelper.getInstance("cache_data").getString("period_list");
        if(data != null) {
            periodSource = JsonHelper.parseArray(data, PeriodModel.class);
            updateView();
        }
    }
    private void updateView() {
        mAdapter.setDataSource(periodSource);
        mAdapter.notifyDataSetChanged();
        // Also runs after the cached load, when no refresh is in progress.
        refreshListView.onPullDownRefreshComplete();
    }

    void request() {
        HttpRequst.share().get(HttpRequst.Url_periodList, null, new HttpRequst.CallBack() {
            @Override
            public void onResponse(final HttpRequst.Result result) {
                // Only code 0 rewrites the cache and periodSource; any other code keeps the old
                // list and only stops the refresh spinner.
                if(result.code == 0) {
                    PreferencesHelper.getInstance("cache_data").putString("period_list", result.data);
                    periodSource = JsonHelper.parseArray(result.data, PeriodModel.class);
                }
                // When the fragment is detached, the UI update is skipped, though the cache and
                // periodSource may already have changed.
                final Activity act = getActivity();
                if(act != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(result.code == 0) {
                                updateView();
                            }else {
                                refreshListView.onPullDownRefreshComplete();
                            }
                        }
                    });
                }
            }
        });
    }
}
