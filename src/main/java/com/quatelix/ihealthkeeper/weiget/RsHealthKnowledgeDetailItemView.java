/*
 * Displays one block of health-knowledge text with a title and a divider line below it. The title
 * and content come from XML attributes and are pushed into injected TextViews after inflation. The
 * setters can replace them one at a time, or setShowTitleAndContent can set both from a single
 * string split on a "####" marker. setShowLine controls the divider, and an untitled string hides
 * both the title and the divider.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;

/**
 * 知识课堂的 健康数据 Item 详情  view
 * */
public class RsHealthKnowledgeDetailItemView extends LinearLayout {

	private Context mContext;
	@ViewInject(R.id.tv_title_knowledge_detail_item)TextView mDataTitleTv;
	@ViewInject(R.id.tv_content_knowledge_detail_item)TextView mDataContentTv;
	@ViewInject(R.id.view_line_knowledge_detail_item)View mLineView;
	
	private String healthKonwledgeTitle = "";
	private String healthKonwledgeContent = "100";
	/**
	 * Records only the last value passed to setShowLine; setShowTitleAndContent can hide the line
	 * without changing this flag.
	 */
	private boolean isShowLine = true;
	
	public RsHealthKnowledgeDetailItemView(Context context) {
		this(context,null);
	}
	public RsHealthKnowledgeDetailItemView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public RsHealthKnowledgeDetailItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// A missing attribute yields null and replaces the field default.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RsHealthKnowledgeDetailItemView);
		healthKonwledgeTitle= ta.getString(R.styleable.RsHealthKnowledgeDetailItemView_healthKonwledgeTitle);
		healthKonwledgeContent = ta.getString(R.styleable.RsHealthKnowledgeDetailItemView_healthKonwledgeContent);
		ta.recycle();
		initView();
		// Inflation and injection come first, because initData writes to the injected fields.
		initData();
	}

	private void initView(){
		View.inflate(mContext,R.layout.view_item_health_knowledge_detail, this);
		ViewUtils.inject(this);
	}
	/**设置各项值*/
	private void initData(){
		mDataTitleTv.setText(healthKonwledgeTitle);
		mDataContentTv.setText(healthKonwledgeContent);
	}
	public String getHealthKonwledgeTitle() {
		return healthKonwledgeTitle;
	}
	public void setHealthKonwledgeTitle(String healthKonwledgeTitle) {
		this.healthKonwledgeTitle = healthKonwledgeTitle;
		mDataTitleTv.setText(healthKonwledgeTitle);
	}
	public String getHealthKonwledgeContent() {
		return healthKonwledgeContent;
	}
	public void setHealthKonwledgeContent(String healthKonwledgeContent) {
		this.healthKonwledgeContent = healthKonwledgeContent;
		mDataContentTv.setText(healthKonwledgeContent);
	}
	public boolean isShowLine() {
		return isShowLine;
	}
	public void setShowLine(boolean isShowLine) {
		this.isShowLine = isShowLine;
		if(isShowLine){
			mLineView.setVisibility(View.VISIBLE);
		}else{
			mLineView.setVisibility(View.GONE);
		}
	}
	/**设置title和内容*/
	public void setShowTitleAndContent(String titleAndContent){
		// split treats "####" as a regex that matches those four characters literally, and
		// trailing empty parts are dropped, so "Title####" gives one element. The cached title and
		// content fields are not updated here, so the getters keep returning earlier values.
		String[] titleConetntArray = titleAndContent.split("####");
		// Exactly two parts show a title; three or more, as in "A####B####C", take the else branch
		// and show only "A".
		if(titleConetntArray.length==2){
			mDataTitleTv.setText(titleConetntArray[0]);
			mDataTitleTv.setVisibility(View.VISIBLE);
			mDataContentTv.setText(titleConetntArray[1]);
		}else {
			// A later two-part string shows the title again; setShowLine restores the line.
			mDataTitleTv.setVisibility(View.GONE);
			mLineView.setVisibility(View.GONE);
			// For a string without the marker, the whole text becomes the content.
			mDataContentTv.setText(titleConetntArray[0]);
		}
	}
}
