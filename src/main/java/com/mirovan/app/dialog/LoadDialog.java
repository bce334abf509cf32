/*
 * Loading dialog on the dialog_load layout that a touch outside cannot cancel; it exposes the
 * close image and the message text for callers to set up.
 */
package com.mirovan.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.R;

/**
 * 加载中对话框：转圈，关闭图标 iv_finish 由调用者决定做什么，tv_message 默认隐藏。
 */
public class LoadDialog extends Dialog {
    public ImageView iv_finish;
    public TextView tv_message;

    public LoadDialog(Context context) {
        super(context, R.style.MiroDialog);
        setContentView(R.layout.dialog_load);
        setCanceledOnTouchOutside(false);
        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        tv_message = (TextView) findViewById(R.id.tv_message);
    }

    /**
     * 正在显示时关闭
     */
    public void stopDialog() {
        // The isShowing check makes stopDialog do nothing when called twice or before show.
        if (isShowing()) {
            dismiss();
        }
    }
}
