/*
 * Shows a line chart of one health measure over a week, month or year, or an empty-state view when
 * the result list is empty. onCreate reads the period and health type from the arguments, initData
 * creates the presenter and requests the first page, and the presenter answers through handleData
 * and the progress callbacks. handleData must run generateValues before generateData: the first
 * turns the list into a float matrix, and the second builds lines, axes and a fixed viewport from
 * it. The two methods share healthValueArr, numberOfLines and tempStepValue. Blood pressure draws
 * two lines (high and low readings); each other supported type draws one.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.HealthCountAllData;
import com.quatelix.ihealthkeeper.presenter.HealthCountPresenter;
import com.quatelix.ihealthkeeper.presenter.view.HealthCountView;
import com.quatelix.ihealthkeeper.utils.DateStyle;
import com.quatelix.ihealthkeeper.utils.DateUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsEmptyView;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Package : com.quatelix.ihealthkeeper.fragments.rs
 */
public class BaseHealthCountFragment extends RsBaseFragment<HealthCountPresenter> implements HealthCountView {
    /**
     * Argument key for the period; generateData's label switch handles "week", "mon" and "year".
     */
    public static final String ARG_PARAM1 = "arg_param1";
    /**
     * Argument key for the health type, which generateValues uses to pick which field of each
     * entry to parse.
     */
    public static final String ARG_PARAM2 = "arg_param2";
    private LineChartView mChart;
    /**
     * Rebuilt from scratch on every pass of generateData's outer loop.
     */
    private LineChartData data;
    private FrameLayout mContainerFl;
    /**
     * 设置折线数量
     */
    private int numberOfLines = 1;
    /**
     * Chooses the x-axis label scheme; any value other than "week", "mon" or "year" leaves the
     * x-axis without labels.
     */
    public String mDateType;
    public String mHealthType;
    public String mDeviceType;
    /**
     * 曲线图的颜色
     */
    public static final int[] COLORS = new int[]{Color.RED, Color.BLUE, Color.YELLOW};
    /**
     * Indexed [line][entry]. A cell left at 0 stands for "no reading", and generateData draws no
     * point for it.
     */
    private float[][] healthValueArr;
    /**
     * Sent to the presenter as a string, so page 1 becomes "1".
     */
    public int pageIndex = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and the string switches in generateValues and
        // generateData would then throw NullPointerException.
        if (getArguments() != null) {
            mDateType = getArguments().getString(ARG_PARAM1);
            mHealthType = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_base_health_count, null);
        return view;
    }

    @Override
    protected void initView() {
        mChart = (LineChartView) view.findViewById(R.id.chart_health_count);
        mContainerFl = (FrameLayout) view.findViewById(R.id.fl_health_count_container);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The presenter gets this fragment as its view, so results come back through handleData,
        // showProgress and hideProgress.
        p = new HealthCountPresenter(mContext, this);
        p.initData(String.valueOf(pageIndex), mDateType, mHealthType);
    }


    /**
     * 拿到数据之后的操作
     *
     * @param healthCountList
     */
    @Override
    public void handleData(List<HealthCountAllData.HealthCountData> healthCountList) {
        // The container holds only the empty view of an earlier result (the cached one).
        mContainerFl.removeAllViews();
        // 有值才进行添加
        if (!healthCountList.isEmpty()) {
            // 显示曲线图
            mChart.setVisibility(View.VISIBLE);
            //初始化各条曲线的数值
            generateValues(healthCountList);
            //初始化数据
            generateData(healthCountList);
        } else {
            // 掩藏曲线图
            mChart.setVisibility(View.INVISIBLE);
            // 显示空布局
            RsEmptyView emptyView = new RsEmptyView(mContext);
            // 根据datetype 显示内容
            emptyView.setContentDiscByDateTypeWithHelath(mDateType);
            // The empty view fills the container while the chart stays INVISIBLE, so the chart
            // keeps its place in the layout.
            mContainerFl.addView(emptyView);
        }
    }

    /**
     * Y轴的数值
     */
    private float tempStepValue = 0;

    /**
     * 产生曲线的具体数据
     */
    private void generateValues(List<HealthCountAllData.HealthCountData> healthCountList) {
        // 初始化数组的大小
        healthValueArr = new float[numberOfLines][healthCountList.size()];
        // A null health type throws NullPointerException here. An unrecognized type leaves every
        // cell at 0, so only the axes are drawn.
        switch (mHealthType) {
            // 血压 有两条线
            case "bloodPressure":
                //设置折线数量
                numberOfLines = 2;
                // Reallocated because the allocation above used the line count in force before it
                // was set to 2 here.
                healthValueArr = new float[numberOfLines][healthCountList.size()];
                for (int i = 0; i < numberOfLines; i++) {
                    for (int j = 0; j < healthCountList.size(); j++) {
                        // If either reading of a pair is empty, the entry is skipped on both
                        // lines, so that day has a gap in each curve and not a point at 0.
                        if ("".equals(healthCountList.get(j).hdata) || "".equals(healthCountList.get(j).ldata)) {
                            LogUtil.d("  >>    healthValueArr[" + i + "][" + j + "]:跳出 ");
                            continue;
                        }
                        // Row 0 takes the high reading and row 1 the low one; for example, hdata
                        // "120" and ldata "80" give [0][j]=120 and [1][j]=80. A non-numeric string
                        // makes parseFloat throw NumberFormatException.
                        if (i == 0) {
                            healthValueArr[i][j] = Float.parseFloat(healthCountList.get(j).hdata);
                        } else if (1 == i) {
                            healthValueArr[i][j] = Float.parseFloat(healthCountList.get(j).ldata);
                        }
                        LogUtil.d("  >>    healthValueArr[" + i + "][" + j + "]: " + healthValueArr[i][j]);
                    }
                }
                break;
            // 体温
            case "temperature":
            // 心电
            case "ECG":
            // 血氧
            case "oxygen":
            // 血糖
            case "bloodGlucose":
                // Single-value measures all read the same data field into one row.
                for (int i = 0; i < numberOfLines; i++) {
                    for (int j = 0; j < healthCountList.size(); j++) {
                        if ("".equals(healthCountList.get(j).data)) {
                            continue;
                        }
                        healthValueArr[i][j] = Float.parseFloat(healthCountList.get(j).data);
                    }
                }
                break;
            // 体重
            case "weight":
                // Weight is read from its own field; other than that, it works like the
                // single-value case.
                for (int i = 0; i < numberOfLines; i++) {
                    for (int j = 0; j < healthCountList.size(); j++) {
                        if ("".equals(healthCountList.get(j).weight)) {
                            continue;
                        }
                        healthValueArr[i][j] = Float.parseFloat(healthCountList.get(j).weight);
                    }
                }
                break;
        }
    }

    /**
     * 初始化LineChartData
     */
    private void generateData(List<HealthCountAllData.HealthCountData> healthCountList) {
        // Holds only labelled ticks, so in month and year views most x positions have no label.
        List<AxisValue> axisValues = new ArrayList<AxisValue>();//用来存放x轴上数量个数
        List<Line> lines = new ArrayList<Line>();
        // Builds one Line per row of healthValueArr, with each entry's list index used as its x
        // value.
        for (int i = 0; i < numberOfLines; ++i) {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < healthCountList.size(); ++j) {
                HealthCountAllData.HealthCountData healthData = healthCountList.get(j);
                LogUtil.d("gyw : " + healthData.statday + " >>> " + numberOfLines + "  >>    healthValueArr[" + i + "][" + j + "]: " + healthValueArr[i][j]);
                // A real reading of 0 is also left out, because 0 marks a skipped entry. Only the
                // points that are drawn raise the y-axis maximum.
                if (healthValueArr[i][j] != 0) {
                    values.add(new PointValue(j, healthValueArr[i][j]));
                    tempStepValue = Math.max(tempStepValue, healthValueArr[i][j]);
                }
                // The lines share the x-axis, so only the first line adds its labels.
                if (i > 0) {
                    continue;
                }
                // A null period throws NullPointerException here.
                switch (mDateType) {
                    case "week":  // 周
                        // X轴显示星期
                        axisValues.add(new AxisValue(j).setLabel(DateUtil.getWeek(healthData.statday, DateStyle.yyyyMMdd).getChineseName()));
                        break;
                    case "mon": // 月
                        // Labels every third day, leaving out the first and last; with 30 entries,
                        // ticks 3, 6, …, 27 get MM_DD_EN labels.
                        if (j != 0 && j % 3 == 0 && j != healthCountList.size() - 1) {
                            axisValues.add(new AxisValue(j).setLabel(DateUtil.StringToString(healthData.statday, DateStyle.yyyyMMdd,
                                    DateStyle.MM_DD_EN)));
                        }
                        break;
                    case "year":  // 年
                        // Labels every second month, leaving out the first and last; with 12
                        // entries, ticks 2, 4, 6, 8 and 10 get labels.
                        if (j != 0 && j % 2 == 0 && j != healthCountList.size() - 1) {
                            axisValues.add(new AxisValue(j).setLabel(DateUtil.StringToString(healthData.statday, DateStyle.yyyyMM,
                                    DateStyle.YYYY_MM_EN)));
                        }
                        break;
                }
            }
            Line line = new Line(values);
            // Line i takes palette colour i, so the high line and the low line get different
            // colours.
            line.setColor(ChartUtils.COLORS[i]);
            line.setStrokeWidth(1);
            line.setShape(ValueShape.CIRCLE);
            line.setPointRadius(2);
            line.setCubic(true); //曲线是否平滑
            line.setFilled(true); //是否填充曲线的面积
            line.setHasLabelsOnlyForSelected(true);
            line.setHasLines(true); //是否用线显示。如果为false 则没有曲线只有点显示；
            line.setHasPoints(true);
            // Points use the next palette colour, wrapping with the modulo so the index never goes
            // past the end of the palette.
            line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            lines.add(line);
            //创建一个LineChartData对象。
            data = new LineChartData(lines);
            // 设置x轴
            Axis axisX = new Axis(axisValues).setTextSize(8).setTextColor(UiUtil.getColor(R.color.rs_font_text_color));
            // 设置y轴
            Axis axisY =
                    Axis.generateAxisFromRange(((int) (tempStepValue / 100) + 1) * 100 / 2, (((int) (tempStepValue / 100) + 1)) * 100, (((int) (tempStepValue / 100) + 1)) * 100 / 2)
                            .setAutoGenerated(false).setHasLines(true).setMaxLabelChars(5).setHasSeparationLine(false).setInside(true).setHasTiltedLabels(false)
                            .setTextSize(8)
                            .setLineColor(UiUtil.getColor(R.color.hint_font_text_color))
                            .setTextColor(UiUtil.getColor(R.color.rs_font_text_color));
            // The y-axis rounds the maximum up to the next hundred above it. For a maximum of 135,
            // (int)(1.35)+1 = 2, so the range runs from 100 to 200 in steps of 100, giving labels
            // at 100 and 200.
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);

            //关闭自动计算可视区域
            mChart.setViewportCalculationEnabled(false);

            //设置最大封装可视界面
            final Viewport v = new Viewport(-0.5f,
                    (((int) (tempStepValue / 100) + 1)) * 100 + (((int) (tempStepValue / 100) + 1) * 10),
                    healthCountList.size() - 0.5f, 0);
            // The viewport adds a tenth of that top value as headroom and half a unit on each
            // side. For a maximum of 135 over 7 entries, it spans x −0.5 to 6.5 and y 0 to 220.
            mChart.setMaximumViewport(v);
            //设置当前界面
            mChart.setCurrentViewport(v);
            mChart.setValueSelectionEnabled(false);

            mChart.setLineChartData(data);

            // With zoom off, the fixed viewport set above stays the visible area.
            mChart.setZoomEnabled(false);

            mChart.setValueSelectionEnabled(true);
        }
    }

    @Override
    public void showProgress() {
        // Delegates to the base fragment's progress dialog.
        showRsProgress();
    }

    @Override
    public void hideProgress() {
        // Closes the dialog opened by showProgress.
        dismissRsProgress();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Pager adapters call this with false for pages other than the current one, which
        // collapses this page's view. Before the view exists, getView() is null and nothing
        // changes.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }
}
