package com.mirovan.app.dialog;

import android.content.Context;

import com.mirovan.app.R;

/**
 * 联系客服：显示客服电话 4000000000，按钮 拨打 / 取消。
 */
public class ContactDialog extends ButtonDialog {

    public ContactDialog(Context context) {
        super(context, R.layout.dialog_contact);
    }
}
