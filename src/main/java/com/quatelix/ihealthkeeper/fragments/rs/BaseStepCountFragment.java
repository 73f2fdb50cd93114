/*
 * Shows a line chart of daily step counts over a week, month or year, with calories, distance and
 * active time shown below it. onCreate reads the period, initData creates the presenter and
 * requests the first page, and the presenter calls handleData with the result. handleData either
 * draws the chart (generateData) or shows an empty-state view, and it fills in the bottom figures
 * in both cases. The y-axis top and the viewport both come from the largest step count, which is
 * held in tempStepValue.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.StepCountData;
import com.quatelix.ihealthkeeper.presenter.StepCountPresenter;
import com.quatelix.ihealthkeeper.presenter.view.StepCountView;
import com.quatelix.ihealthkeeper.utils.DateStyle;
import com.quatelix.ihealthkeeper.utils.DateUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.weiget.RsEmptyView;
import com.quatelix.ihealthkeeper.weiget.RsSportValueBottomView;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Package : com.quatelix.ihealthkeeper.fragments.rs
 */
public class BaseStepCountFragment extends RsBaseFragment<StepCountPresenter> implements StepCountView {
    /**
     * Argument key for the period, read into mType.
     */
    public static final String ARG_PARAM1 = "arg_param1";
    private LineChartView mChart;
    private LineChartData data;
    private RsSportValueBottomView mBottomValueView;
    private FrameLayout mContainerFl;
    /**
     * "week", "mon" or "year" choose how the x-axis is labelled; any other value leaves it without
     * labels, and null throws in generateData's switch.
     */
    public String mType;

    /**
     * Sent to the presenter as a string.
     */
    public int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_base_step_count,null);
        return view;
    }

    @Override
    protected void initView() {
        mChart = (LineChartView) view.findViewById(R.id.chart_step_count);
        mBottomValueView = (RsSportValueBottomView) view.findViewById(R.id.view_bottom_value_step_count);
        mContainerFl = (FrameLayout) view.findViewById(R.id.fl_base_step_count_container);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The presenter gets this fragment as its view and later calls handleData and the progress
        // methods on it.
        p = new StepCountPresenter(mContext,this);
        p.initData(String.valueOf(pageIndex),mType);
    }

    /**
     * 拿到数据之后的操作
     * @param stepCountData
     */
    @Override
    public void handleData(StepCountData stepCountData) {
        // The list must not be null; an empty list shows the empty view in place of the chart.
        List<StepCountData.StepCountDay> stepCountList = stepCountData.list;
        // After the chart, the container holds only the empty view of an earlier result (the cached one).
        mContainerFl.removeViews(1, mContainerFl.getChildCount() - 1);
        // 有值才进行添加
        if(!stepCountList.isEmpty()){
            // 显示曲线图
            mChart.setVisibility(View.VISIBLE);
            //初始化数据
            generateData(stepCountList);
        }else{
            // 掩藏曲线图
            mChart.setVisibility(View.INVISIBLE);
            // 显示空布局
            RsEmptyView emptyView = new RsEmptyView(mContext);
            // 根据datetype 显示内容
            emptyView.setContentDiscByDateTypeWithSport(mType);
            mContainerFl.addView(emptyView);
        }
        // Runs whether or not there are daily values, so the totals below the chart are always
        // refreshed.
        setBottomValue(stepCountData);
    }

    /**
     * 设置下方的步数、卡路里、....信息
     *
     * @param stepCountData
     */
    private void setBottomValue(StepCountData stepCountData) {
        // 卡路里
        mBottomValueView.setCaloriesValue(stepCountData.energy);
        // 距离
        if (0 == stepCountData.dis) {
            // Zero is shown as "0" and not as "0.0", which dividing as a double would give.
            mBottomValueView.setDistanceValue(String.valueOf(0));
        } else {
            // Distance is divided by 1000 before display; for example, dis 2500 shows "2.5".
            mBottomValueView.setDistanceValue(String.valueOf((double) stepCountData.dis / 1000));
        }
        // 运动时间
        mBottomValueView.setActtimeValue(TransfUtil.formatActTime(stepCountData.moveTime));
    }

    /**
     * Y轴的数值
     */
    private int tempStepValue = 0;

    /**
     * 初始化LineChartData
     */
    private void generateData(List<StepCountData.StepCountDay> stepCountList) {
        List<AxisValue> axisValues = new ArrayList<AxisValue>();//用来存放x轴上数量个数
        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values = new ArrayList<PointValue>();
        // Each day becomes one point at x = list index. Unlike the health chart, a day with 0
        // steps is still plotted.
        for (int j = 0; j < stepCountList.size(); ++j) {
            StepCountData.StepCountDay stepData = stepCountList.get(j);
            values.add(new PointValue(j, stepData.steps));
            // Keeps the largest step count, which sets the y-axis scale below.
            tempStepValue = Math.max(tempStepValue, stepData.steps);
            switch (mType) {
                case "week":  // 周
                    // X轴显示星期
                    axisValues.add(new AxisValue(j).setLabel( DateUtil.getWeek(stepData.statday, DateStyle.yyyyMMdd).getChineseName()));
                    break;
                case "mon": // 月
                    // Every third day gets a date label, except the first and last; with 31
                    // entries, ticks 3, 6, …, 27 and 30 are labelled.
                    if (j != 0 && j % 3 == 0 && j != stepCountList.size() - 1) {
                        axisValues.add(new AxisValue(j).setLabel(DateUtil.StringToString(stepData.statday, DateStyle.yyyyMMdd,
                                DateStyle.MM_DD_EN)));
                    }
                    break;
                case "year":  // 年
                    // Every second month gets a label, except the first and last; with 12 entries,
                    // ticks 2, 4, 6, 8 and 10 are labelled.
                    if (j != 0 && j % 2 == 0 && j != stepCountList.size() - 1) {
                        axisValues.add(new AxisValue(j).setLabel(DateUtil.StringToString(stepData.statday, DateStyle.yyyyMM,
                                DateStyle.YYYY_MM_EN)));
                    }
                    break;
            }
        }
        Line line = new Line(values);
        // Only one line is drawn, in fixed colours: a blue line with red points.
        line.setColor(Color.BLUE);
        line.setStrokeWidth(1);
        line.setShape(ValueShape.CIRCLE);
        line.setPointRadius(2);
        line.setCubic(true); //曲线是否平滑
        line.setFilled(true); //是否填充曲线的面积
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true); //是否用线显示。如果为false 则没有曲线只有点显示；
        line.setHasPoints(true);
        line.setPointColor(Color.RED);
        lines.add(line);
        //创建一个LineChartData对象。
        data = new LineChartData(lines);
        // 设置x轴
        Axis axisX = new Axis(axisValues).setTextSize(10);
        // 设置y轴
        Axis axisY = Axis.generateAxisFromRange((tempStepValue/100 + 1) * 100 / 2, (tempStepValue/100 + 1) * 100, (tempStepValue/100 + 1) * 100/2)
                .setAutoGenerated(false).setHasLines(true).setMaxLabelChars(5).setHasSeparationLine(false).setInside(true).setHasTiltedLabels(false).setTextSize(10);


        // The y-axis uses integer division to round up to the next hundred above the maximum. For
        // 1234 steps, 1234/100+1 = 13, so the top is 1300, with labels starting at 650 in steps of
        // 650.
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        //关闭自动计算可视区域
        mChart.setViewportCalculationEnabled(false);

        //设置最大封装可视界面
        final Viewport v = new Viewport(-0.5f, (tempStepValue/100 + 1) * 100 +((tempStepValue/100 + 1) * 10), stepCountList.size() - 0.5f, 0);
        // The viewport adds a tenth of the top as headroom and half a unit at each side. For 1234
        // steps over 7 days, it spans x −0.5 to 6.5 and y 0 to 1430.
        mChart.setMaximumViewport(v);
        //设置当前界面
        mChart.setCurrentViewport(v);
        mChart.setValueSelectionEnabled(false);

        mChart.setLineChartData(data);

        // With zoom off, the user cannot move away from the fixed viewport.
        mChart.setZoomEnabled(false);

        mChart.setValueSelectionEnabled(true);

    }
    @Override
    public void showProgress() {
        showRsProgress();
    }

    @Override
    public void hideProgress() {
        dismissRsProgress();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Pager adapters call this with false for pages that are not current, which collapses this
        // page's view. Before the view exists, nothing changes.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }
}
