/*
 * Shows a paged list of daily step records (day, distance, steps, energy) in a pull-to-refresh
 * XListView. Pages are requested through the presenter p with pageIndex and mType, and each result
 * arrives in handleData. handleData either replaces or extends mStepCountDayDataList, which the
 * adapter reads by reference. The flag field decides between replace and append, and onRefresh or
 * onLoadMore sets it before each request. After every result, stopLoad ends both the refresh and
 * load-more indicators.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.model.rs.StepCountData;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.weiget.RsEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动步数记录动态数据UI
 * 
 */
public class SportStepAllCountFragment extends BaseStepCountFragment implements XListView.IXListViewListener {
    @ViewInject(R.id.lv_step_all_count)
    XListView mListView;

    private RsEmptyView mEmptyView;
    private StepAllCountAdatpter adatpter;
    /** 是否刷新数据 */
    private boolean flag = true;

    /**
     * Builds the fragment with its type stored under the "arg_param1" argument key.
     */
    public static BaseStepCountFragment instance(String type) {
        SportStepAllCountFragment fragment = new SportStepAllCountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_param1", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_step_all_count, null);
        return view;
    }

    @Override
    protected void initView() {
        // The empty view is built in code and added to the list's parent so setEmptyView can show
        // it in place of the list; it starts GONE.
        mEmptyView = new RsEmptyView(mContext);
        mEmptyView.setContentDiscByDateTypeWithSport(mType);
        mEmptyView.setVisibility(View.GONE);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mListView.setXListViewListener(this);
    }

    /**
     * The adapter keeps this same list object, so it must be changed in place (clear/addAll)
     * rather than reassigned, or notifyDataSetChanged would not see new rows.
     */
    List<StepCountData.StepCountDay> mStepCountDayDataList = new ArrayList<StepCountData.StepCountDay>();

    @Override
    public void handleData(StepCountData stepCountData) {
        List<StepCountData.StepCountDay> stepCountDayDatalist = stepCountData.list;

        LogUtil.d("gyw : " + stepCountData.toString());

        // flag is true for the first load and after a refresh, so old rows are dropped; after
        // load-more it is false and the new page is appended.
        if (flag) {
            mStepCountDayDataList.clear();
        }
        mStepCountDayDataList.addAll(stepCountDayDatalist);

        int len = stepCountDayDatalist.size();

        // A page shorter than 10 rows is taken as the last one; for example, 7 rows disables
        // pull-up loading, while 10 rows keeps it on.
        if (len < 10) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }

        // The empty view is attached only when the combined list has no rows, not merely when this
        // page is empty.
        if (mStepCountDayDataList.size() == 0) {
            mListView.setEmptyView(mEmptyView);
        }

        // The adapter is created on the first result; later results only notify it, because it
        // already shares mStepCountDayDataList.
        if (adatpter == null) {
            adatpter = new StepAllCountAdatpter(mContext, mStepCountDayDataList);
            mListView.setAdapter(adatpter);
        } else {
            adatpter.notifyDataSetChanged();
        }

        stopLoad();
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 1 and sets flag so handleData replaces the list.
        pageIndex = 1;
        flag = true;
        p.getDataFromServer(String.valueOf(pageIndex), mType);
    }

    @Override
    public void onLoadMore() {
        // pageIndex is advanced before the request, and flag is cleared so the page is appended.
        pageIndex++;
        flag = false;
        p.getDataFromServer(String.valueOf(pageIndex), mType);
    }

    /**
     * 加載更新结束
     */
    public void stopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Stamps the header with the time of this result as formatted by TransfUtil.
        mListView.setRefreshTime(TransfUtil.formatTime(System.currentTimeMillis()));
    }

    /**
     * Binds each StepCountDay to a row, reusing recycled rows through ViewHolder.
     */
    class StepAllCountAdatpter extends BaseAdapter {
        private LayoutInflater infalter;
        private List<StepCountData.StepCountDay> list;

        public StepAllCountAdatpter(Context context, List<StepCountData.StepCountDay> list) {
            this.infalter = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = infalter.inflate(R.layout.item_lv_step_all_count, parent, false);

                holder = new ViewHolder();

                holder.energyTv = (TextView) convertView
                        .findViewById(R.id.tv_item_step_all_count_energy);
                holder.disTv = (TextView) convertView.findViewById(R.id.tv_item_step_all_count_dis);
                holder.stepsTv = (TextView) convertView
                        .findViewById(R.id.tv_item_step_all_count_steps);

                holder.dayTv = (TextView) convertView.findViewById(R.id.tv_item_step_all_count_day);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final StepCountData.StepCountDay data = list.get(position);

            holder.dayTv.setText(data.statday);
            // A zero distance prints as "0" instead of "0.0"; any other value is divided by
            // 1000.0, so 2500 prints "2.5".
            if (0L == data.dis) {
                holder.disTv.setText(String.valueOf(data.dis));
            } else {
                holder.disTv.setText(String.valueOf(data.dis / 1000.0));
            }
            holder.stepsTv.setText(String.valueOf(data.steps));
            holder.energyTv.setText(data.energy);
            return convertView;
        }
    }

    /**
     * Caches a row's four TextViews in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView energyTv;
        TextView disTv;
        TextView stepsTv;
        TextView dayTv;
    }
}
