/*
 * New-version prompt on the shared button layout, with update and cancel labels.
 */
package com.mirovan.app.dialog;

import android.content.Context;

/**
 * 发现新版本：按钮 更新 / 取消。
 */
public class UpdateDialog extends ButtonDialog {

    public UpdateDialog(Context context) {
        super(context, "发现新版本", "是否立即更新到最新版本？", "更新", "取消");
    }
}
