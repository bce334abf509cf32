package com.mirovan.app.dialog;

import android.content.Context;

import com.mirovan.app.R;

/**
 * 退出登录确认：按钮 确定 / 取消。
 */
public class ExitDialog extends ButtonDialog {

    public ExitDialog(Context context) {
        super(context, R.layout.dialog_exit);
    }
}
