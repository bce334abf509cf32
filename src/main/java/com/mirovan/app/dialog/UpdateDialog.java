package com.mirovan.app.dialog;

import android.content.Context;

import com.mirovan.app.R;

/**
 * 发现新版本：按钮 更新 / 取消。
 */
public class UpdateDialog extends ButtonDialog {

    public UpdateDialog(Context context) {
        super(context, R.layout.dialog_update);
    }
}
