/*
 * Permission prompt on the shared button layout; tv_title2 exposes the message view so callers can
 * replace the default text.
 */
package com.mirovan.app.dialog;

import android.content.Context;
import android.widget.TextView;

import com.mirovan.app.R;

/**
 * 缺少权限提示：tv_title2 为提示内容，按钮 去设置 / 取消。
 */
public class PermissionDialog extends ButtonDialog {
    public TextView tv_title2;

    public PermissionDialog(Context context) {
        super(context, "提示", "当前应用缺少必要权限，请到设置中打开", "去设置", "取消");
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
    }
}
