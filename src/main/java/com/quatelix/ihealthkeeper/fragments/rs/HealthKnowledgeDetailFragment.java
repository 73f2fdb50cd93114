/*
 * Shows the causes and outcomes of a health value being high or low. The value type and the
 * direction come from the "arg_param1" and "arg_param2" arguments.
 * HealthyReasonsUtil2.checkReasons returns two texts, a reason text and a result text. Each text
 * is cut into paragraphs at "</p>", and every paragraph gets its own item view in the matching
 * list.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.utils.HealthyReasonsUtil2;
import com.quatelix.ihealthkeeper.weiget.RsHealthKnowledgeDetailItemView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class HealthKnowledgeDetailFragment extends RsBaseFragment {

    private String mHealthType;
    private String mKnowledgeType;
    @ViewInject(R.id.top_bar_health_knowledge_detail)
    RsTopBar mTopBar;
    @ViewInject(R.id.ll_health_knowledge_detail_reason)
    LinearLayout mReasonLl;
    @ViewInject(R.id.ll_health_knowledge_detail_result)
    LinearLayout mResultLl;
    /**
     * Holds only the most recently created item; each loop pass replaces it.
     */
    RsHealthKnowledgeDetailItemView mHealthKnowledgeItemView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHealthType = getArguments().getString("arg_param1");
            mKnowledgeType = getArguments().getString("arg_param2");
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_health_knowledge_detail, null);
        return view;
    }

    @Override
    protected void initView() {
        // Only "high" and "low" set a title; any other value keeps the top bar's existing text.
        if ("high".equals(mKnowledgeType)) {
            mTopBar.setCenterText("偏高");
        } else if ("low".equals(mKnowledgeType)) {
            mTopBar.setCenterText("偏低");
        }
    }

    @Override
    protected void initData() {
        // Clearing first means a repeated initData does not stack duplicate items.
        mReasonLl.removeAllViews();
        mResultLl.removeAllViews();

        String[] arr = HealthyReasonsUtil2.checkReasons(mHealthType, mKnowledgeType);
        String reasonStr = arr[0];
        String resultStr = arr[1];
        // String.split drops trailing empty parts, so "a</p>b</p>" gives ["a","b"] and two items.
        // A text without "</p>" becomes one item, and an empty text gives one empty item.
        String[] reasonArr = reasonStr.split("</p>");
        String[] resultArr = resultStr.split("</p>");

        for (int i = 0; i < reasonArr.length; i++){
            mHealthKnowledgeItemView = new RsHealthKnowledgeDetailItemView(mContext);
            mHealthKnowledgeItemView.setShowTitleAndContent(reasonArr[i]);
            mReasonLl.addView(mHealthKnowledgeItemView);
            // The last item of each list hides its separator line.
            if (i == reasonArr.length - 1){
                mHealthKnowledgeItemView.setShowLine(false);
            }
        }
        for(int i = 0; i < resultArr.length; i++){
            mHealthKnowledgeItemView = new RsHealthKnowledgeDetailItemView(mContext);
            mHealthKnowledgeItemView.setShowTitleAndContent(resultArr[i]);
            mResultLl.addView(mHealthKnowledgeItemView);
            if (i == resultArr.length - 1){
                mHealthKnowledgeItemView.setShowLine(false);
            }
        }
    }

    @Override
    protected void initListener() {
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View v) {
            }

            @Override
            public void onTopBarLeftClick(View v) {
                ((HealthContainerActivity)mContext).finish();
            }
        });
    }

    public static RsBaseFragment instance(Bundle bundle) {
        HealthKnowledgeDetailFragment fragment = new HealthKnowledgeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
