/*
 * Builds a horizontal row of equal-width text buttons from parallel label and code arrays, and
 * highlights the button whose code is selected, like a segmented radio group. create rebuilds the
 * children, tags each one with its code and highlights the match for selectedCode. A click stores
 * the tapped tag in selectedCode, repaints every child through chgItemsBack, then reports the code
 * to BtnItemOnClickListener. The style fields are read when create or chgItemsBack runs, so set
 * them before calling create.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

/**
 * @ClassName: GroupButtonsUI
 * @Description: 定义几个按钮，只能选中其中的一个。 .
 */
public class GroupButtonsUI extends LinearLayout {

    /**
     * Used to build the buttons and their backgrounds and to show the error toast; setmContext
     * affects only later create and chgItemsBack calls.
     */
    private Context mContext;

    /**
     * 定义初始选择的按钮的值。
     */
    private String selectedCode = "";

    /**************自定义按钮的相关属性*********************/
    private int textColor = Color.WHITE;//标准字的字体颜色；
    private int selectedTextColor = Color.parseColor("#0090FF");//已选择字体的颜色；
    private int bgColor = Color.GREEN;//标准按钮背景色；
    private int selectedBgColor = Color.WHITE;//已选择状态时的按钮背景色；
    private int strokeColor = Color.GRAY;//按钮边界线颜色
    private int strokeWidth = 1;//按钮边界线的宽度
    /**
     * Passed to the first and last buttons only; middle buttons get radius 0.
     */
    private int radius = 50;//按钮是使用的角的圆弧度。
    private int textSize = 16;//字体的大小；

    /**
     * Codes of the current buttons, in child order. chgItemsBack reads codes[i] for child i, so
     * this array must hold at least getChildCount() entries.
     */
    private String[] codes;
    /**
     * Optional; while it is null, clicks still update the selection and the highlight.
     */
    private BtnItemOnClickListener onClickListener;

    public GroupButtonsUI(Context context) {
        super(context);
        mContext = context;
        // 初始化为水平方向的。
        setOrientation(HORIZONTAL);
    }

    public GroupButtonsUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(HORIZONTAL);
    }

    public GroupButtonsUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(HORIZONTAL);
    }

    /**
     * 创建几个动态的按钮到视图上来。
     *
     * @param items 每个按钮上显示的文本。
     * @param codes 每个按钮上的值。
     */
    public void create(String[] items, String[] codes) {
        this.codes = codes;
        // Invalid input (a null array, a length mismatch or no items) shows a toast and returns,
        // and the existing children stay in place.
        if (items == null || codes == null || items.length != codes.length || items.length == 0) {
            ToastUtil.showLongToast(mContext, "初始值出错，请检查");
            return;
        }
        // The buttons of an earlier create are removed first. chgItemsBack expects child i to
        // match codes[i], so the two must stay in the same order.
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            TextView tv = new TextView(mContext);
            tv.setText(items[i]);
            tv.setTextSize(14);
            tv.setTag(codes[i]);
            tv.setTextColor(textColor);
            tv.setGravity(Gravity.CENTER);
            // Only the first button gets left rounded corners and only the last gets right ones; a
            // single item takes the first branch. The fill argument 0 marks the unselected look.
            if (i == 0) {
                tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD_LEFT(mContext, 0, strokeColor, strokeWidth, radius));
            } else if (i == items.length - 1) {
                tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD_RIGHT(mContext, 0, strokeColor, strokeWidth, radius));
            } else {
                tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD(mContext, 0, strokeColor, strokeWidth, 0));
            }
            // An empty selectedCode picks the first button and stores its code; otherwise every
            // button whose code equals selectedCode is highlighted. Example: codes {"a","b","c"}
            // with selectedCode "" highlight "a" and set selectedCode to "a"; "b" highlights the
            // middle button; "x" or null highlights none.
            if (("".equals(selectedCode) && i == 0) || codes[i].equals(selectedCode)) {
                selectedCode = codes[i];
                if (i == 0) {
                    tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD_LEFT(mContext, selectedBgColor, strokeColor, strokeWidth, radius));
                } else if (i == items.length - 1) {
                    tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD_RIGHT(mContext, selectedBgColor, strokeColor, strokeWidth, radius));
                } else {
                    tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD(mContext, selectedBgColor, strokeColor, strokeWidth, 0));
                }
                tv.setTextColor(selectedTextColor);
            }
            // MATCH_PARENT with weight 1 in a horizontal layout splits the row evenly among the
            // buttons.
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, 1);

            addView(tv, vlp);

            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in create is the code. It is stored before chgItemsBack runs so
                    // the repaint highlights the tapped button. Tapping the button that is already
                    // selected still repaints and fires the callback.
                    selectedCode = v.getTag().toString();
                    chgItemsBack();
                    if (onClickListener != null) {
                        onClickListener.BtnItemOnClick(selectedCode);
                    }
                }
            });
        }
    }

    /**
     * @Title: chgItemsBack
     * @Description: 改变视图被点击后的效果背景.
     */
    private void chgItemsBack() {
        // Every child is first reset to the unselected look, then the selected look is reapplied
        // by the same rule as create, matching the child index against codes.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setTextColor(textColor);
            if (i == 0) {
                tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD_LEFT(mContext, 0, strokeColor, strokeWidth, radius));
            } else if (i == getChildCount() - 1) {
                tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD_RIGHT(mContext, 0, strokeColor, strokeWidth, radius));
            } else {
                tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD(mContext, 0, strokeColor, strokeWidth, 0));
            }
            if (("".equals(selectedCode) && i == 0) || codes[i].equals(selectedCode)) {
                tv.setTextColor(selectedTextColor);
                if (i == 0) {
                    tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD_LEFT(mContext, selectedBgColor, strokeColor, strokeWidth, radius));
                } else if (i == getChildCount() - 1) {
                    tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD_RIGHT(mContext, selectedBgColor, strokeColor, strokeWidth, radius));
                } else {
                    tv.setBackgroundDrawable(UiUtil.MAIN_RADIO_BORD(mContext, selectedBgColor, strokeColor, strokeWidth, 0));
                }
            }
        }
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    /**
     * Only stores the value; the highlight follows at the next create or click.
     */
    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Style setters only store the value; buttons already shown pick it up at the next create or
     * chgItemsBack.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getSelectedBgColor() {
        return selectedBgColor;
    }

    public void setSelectedBgColor(int selectedBgColor) {
        this.selectedBgColor = selectedBgColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String[] getCodes() {
        return codes;
    }

    /**
     * Replaces the array chgItemsBack reads, without changing the buttons or their tags.
     */
    public void setCodes(String[] codes) {
        this.codes = codes;
    }

    public BtnItemOnClickListener getBtnItemOnClickListener() {
        return onClickListener;
    }

    public void setBtnItemOnClickListener(
            BtnItemOnClickListener btnItemOnClickListener) {
        this.onClickListener = btnItemOnClickListener;
    }

    /**
     * 按钮被点击时回调，参数为被选中按钮的值。
     */
    public interface BtnItemOnClickListener {
        void BtnItemOnClick(String code);
    }

}
