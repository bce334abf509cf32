/*
 * Logout confirmation on the shared button layout; callers attach the actions through setButton.
 */
package com.mirovan.app.dialog;

import android.content.Context;

/**
 * 退出登录确认：按钮 确定 / 取消。
 */
public class ExitDialog extends ButtonDialog {

    public ExitDialog(Context context) {
        super(context, "提示", "确定退出登录？", "确定", "取消");
    }
}
