/*
 * Shows a titleless dialog with a text field pre-filled with the given string and two buttons, and
 * reports the entered text back through the listener passed to the constructor. Construction only
 * stores the values; onCreate builds the views, selects the pre-filled text, attaches one shared
 * click handler to both buttons and sizes the inner layout from the screen width.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;

public class SettingTargetDialog extends Dialog {
	private Context mContext = null;
	private LayoutInflater inflater;

	private OnCustomDialogListener customDialogListener;
	private LinearLayout lLayout_nickname;

	private Button bt_cancle;

	private Button bt_confirm;

	private int onClickWhich = 1;

	private TextView tv_target_steps;

	private EditText et_target;

	private String name;

	public SettingTargetDialog(Context context,LayoutInflater inflater,int onClickWhich,
			String name, OnCustomDialogListener customDialogListener) {
		super(context);
		this.mContext = context;
		this.customDialogListener = customDialogListener;
		this.inflater = inflater;
		this.onClickWhich = onClickWhich;

		this.name = name;

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before any setContentView call, because Android
		// rejects window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.setting_target_dialog, null);
		setContentView(R.layout.setting_target_dialog);
		// This second call replaces the content with the inflated layout, so the findViewById
		// lookups below search that layout.
		setContentView(layout);
		
		et_target = (EditText) findViewById(R.id.et_target);
		et_target.setText(name);
		// Selecting all of the pre-filled text lets the first keystroke replace it.
		et_target.selectAll();

		
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		tv_target_steps = (TextView) findViewById(R.id.tv_target_steps);


		lLayout_nickname = (LinearLayout) findViewById(R.id.lLayout_nickname);
		bt_cancle.setOnClickListener(clickListener);
		bt_confirm.setOnClickListener(clickListener);
		// 对话框宽度为屏幕宽度的 85%
		// On a 1080-pixel-wide screen this gives 918 pixels, with the fraction truncated by the
		// cast.
		lLayout_nickname.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (DisplayUtil.getMobileWidth(mContext) * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));

	}

	// 接口
	public interface OnCustomDialogListener {
		/**
		 * Receives the field's text as a String and is called only from the confirm branch.
		 */
		public void back(String result);
	}

	/**
	 * 弹出对话框按钮的点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons share this listener, so the view id decides which action runs.
			switch (v.getId()) {
			case R.id.bt_cancle:
				dismiss();
				break;
			// The listener gets the text only when its length is 2 to 11, and the dialog then
			// closes; other text leaves the dialog open and reports nothing.
			case R.id.bt_confirm:
				// 仅当输入长度在 2 到 11 之间时关闭对话框
				if (et_target.getText().length() < 12 && et_target.getText().length()>1) {
					customDialogListener
							.back(String.valueOf(et_target.getText()));
					dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
}
