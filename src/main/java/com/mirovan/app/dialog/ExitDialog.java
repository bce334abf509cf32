package com.mirovan.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.mirovan.app.R;

/**
 * 退出登录确认：按钮 确定 / 取消。
 */
public class ExitDialog extends Dialog {
    private TextView tv_dialog_ok, tv_dialog_cancel;

    public ExitDialog(Context context) {
        super(context, R.style.MiroDialog);
        setContentView(R.layout.dialog_exit);
        tv_dialog_ok = (TextView) findViewById(R.id.tv_dialog_ok);
        tv_dialog_cancel = (TextView) findViewById(R.id.tv_dialog_cancel);
    }

    /**
     * first 对应确认按钮，second 对应取消按钮
     */
    public void setButton(final DialogInterface.OnClickListener first, final DialogInterface.OnClickListener second) {
        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first.onClick(ExitDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                second.onClick(ExitDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }
}
