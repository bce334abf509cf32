/*
 * Fills the shared button layout with the customer-service title, the number, and call and cancel
 * labels.
 */
package com.mirovan.app.dialog;

import android.content.Context;

/**
 * 联系客服：显示客服电话 4000000000，按钮 拨打 / 取消。
 */
public class ContactDialog extends ButtonDialog {

    public ContactDialog(Context context) {
        super(context, "客服电话", "4000000000", "拨打", "取消");
    }
}
