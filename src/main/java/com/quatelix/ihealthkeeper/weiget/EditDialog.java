package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

/**
 * 输入每日目标步数的对话框，预先填入当前保存的目标步数。
 * Built on SettingTargetDialog (layout setting_target_dialog): its confirm button reports the
 * text through posClickListener; the cancel button reports the text through negCliclListener and
 * closes the dialog. Text that is not a whole number is reported to neither.
 */
public class EditDialog extends SettingTargetDialog {

    private OnPosNegClickListener mOnPosNegClickListener;

    public EditDialog(Context context) {
        this(context, new PosForwarder());
    }

    private EditDialog(Context context, PosForwarder forwarder) {
        super(context, LayoutInflater.from(context), 0, String.valueOf(SharedPreUtil.getTargetSteps()),
                forwarder);
        forwarder.dialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText targetEt = (EditText) findViewById(R.id.et_target);
        // Replaces the plain dismiss of SettingTargetDialog's cancel button.
        findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPosNegClickListener != null && isNumber(targetEt.getText())) {
                    mOnPosNegClickListener.negCliclListener(String.valueOf(targetEt.getText()));
                }
                dismiss();
            }
        });
    }

    private static boolean isNumber(CharSequence text) {
        return text.toString().matches("\\d{1,9}");
    }

    public void setOnPosNegClickListener(OnPosNegClickListener listener) {
        this.mOnPosNegClickListener = listener;
    }

    public interface OnPosNegClickListener {
        void posClickListener(String value);

        void negCliclListener(String value);
    }

    /**
     * Passed to SettingTargetDialog before the dialog exists; forwards its confirm result to the
     * listener set later.
     */
    private static class PosForwarder implements OnCustomDialogListener {
        private EditDialog dialog;

        @Override
        public void back(String result) {
            if (dialog != null && dialog.mOnPosNegClickListener != null && isNumber(result)) {
                dialog.mOnPosNegClickListener.posClickListener(result);
            }
        }
    }
}
