/*
 * Reads the button names and codes from two layout attributes through readItems and passes both
 * lists to create of GroupButtonsUI. It then routes that class's item clicks to the listener set
 * by setOnGroupBtnClickListener. A click while no listener is set is dropped.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.quatelix.ihealthkeeper.R;

/**
 * 一组按钮（布局中使用），只能选中其中一个；按钮的名称和值来自属性 groupBtnNameText / groupBtnCodeText。
 * Each attribute is either a string array resource (@array/...) or one string with the items
 * separated by commas, e.g. "登录,注册" and "type_login,type_register". The first button starts
 * selected; a click reports the button's code through OnGroupBtnClickListener.
 */
public class RsGroupButtonView extends GroupButtonsUI {

    private OnGroupBtnClickListener mOnGroupBtnClickListener;

    public RsGroupButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RsGroupButtonView);
        String[] names = readItems(a, R.styleable.RsGroupButtonView_groupBtnNameText);
        String[] codes = readItems(a, R.styleable.RsGroupButtonView_groupBtnCodeText);
        a.recycle();

        create(names, codes);
        setBtnItemOnClickListener(new BtnItemOnClickListener() {
            @Override
            public void BtnItemOnClick(String code) {
                if (mOnGroupBtnClickListener != null) {
                    mOnGroupBtnClickListener.groupBtnClick(code);
                }
            }
        });
    }

    private String[] readItems(TypedArray a, int index) {
        int resId = a.getResourceId(index, 0);
        // Only a reference to an array resource is read as an array; any other value, including a
        // reference to a single string, is read as text by getString.
        if (resId != 0 && "array".equals(getResources().getResourceTypeName(resId))) {
            return getResources().getStringArray(resId);
        }
        String text = a.getString(index);
        // An absent attribute gives null, which is passed on to create as is.
        if (text == null) {
            return null;
        }
        // Items are trimmed, so "登录, 注册" gives "登录" and "注册"; String.split drops trailing empty
        // items, so "a,b," gives two.
        String[] items = text.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    public void setOnGroupBtnClickListener(OnGroupBtnClickListener listener) {
        this.mOnGroupBtnClickListener = listener;
    }

    /**
     * 按钮被点击时回调，参数为被点击按钮的值。
     */
    public interface OnGroupBtnClickListener {
        void groupBtnClick(String code);
    }
}
