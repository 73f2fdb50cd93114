/*
 * A placeholder layout that shows a no-data message in a single TextView. Until a setter runs, the
 * label shows whatever the layout holds. setContentDisc sets the text directly, and the two
 * date-type setters map "all", "year", "mon" or "week" to a health-check or step-count message.
 * contentDisc keeps the last message, so an unknown keyword shows it again.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;

/**
 * 当数据为空或者某条件组合后数据为空时展示的页面
 */
public class RsEmptyView extends RelativeLayout {

	@ViewInject(R.id.tv_no_data) TextView mEmptyTv;// 用于显示无数据信息的标签

	private Context mContext;// 与当前控件绑定的activity
	private String contentDisc = "暂无数据";// 控件里面显示的内容

	/**
	 * 仅仅提供context构造函数就可以完成该控件的创建
	 * 
	 * @param context
	 */
	public RsEmptyView(Context context) {
		this(context, null);
	}

	/**
	 * 仅仅提供context和attrs构造函数就可以完成该控件的创建
	 * 
	 * @param context
	 * @param attrs
	 */
	public RsEmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 最终的构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public RsEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initContentView();
	}

	/**
	 * 初始化inflate
	 */
	private void initContentView() {
		View.inflate(mContext, R.layout.view_no_data, this);
		// inject(this) finds mEmptyTv in the layout just inflated under this view, so inflating
		// must come first.
		ViewUtils.inject(this);
	}

	/**
	 * 设置默认描述内容
	 * @param contentDisc
	 */
	public void setContentDisc(String contentDisc) {
		// The text is kept in contentDisc so the date-type setters fall back to it for unknown
		// keys.
		this.contentDisc = contentDisc;
		mEmptyTv.setText(contentDisc);
	}
	
	/**
	 * 根据数据请求体检数据时检测时间来设置提示信息
	 * @param dateType
	 */
	public void setContentDiscByDateTypeWithHelath(String dateType) {
		// A null dateType throws. An unknown value keeps the previous contentDisc.
		switch (dateType) {
		case "all":
			contentDisc = "您还没有体检数据, 快去体检吧";
			break;
		case "year":
			contentDisc = "您已经一年没有体检了";
			break;
		case "mon":
			contentDisc = "您已经一个月没有体检了";
			break;
		case "week":
			contentDisc = "您已经一周没有体检了";
			break;
		}
		setContentDisc(contentDisc);
	}

	/**
	 * 根据数据请求计步数据时检测时间来设置提示信息
	 * @param dateType
	 */
	public void setContentDiscByDateTypeWithSport(String dateType) {
		// This is the same mapping as the health-check variant: a null dateType throws, and an
		// unknown value keeps the previous text.
		switch (dateType) {
		case "all":
			contentDisc = "您还没有计步数据";
			break;
		case "year":
			contentDisc = "您已经一年没有计步了";
			break;
		case "mon":
			contentDisc = "您已经一个月没有计步了";
			break;
		case "week":
			contentDisc = "您已经一周没有计步了";
			break;
		}
		setContentDisc(contentDisc);
	}
}
