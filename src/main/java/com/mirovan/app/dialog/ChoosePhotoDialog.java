package com.mirovan.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mirovan.app.R;

/**
 * 二选一对话框：两个选项的文字由调用者给出，空字符串时分别为"拍照"和"相册"。
 */
public class ChoosePhotoDialog extends Dialog {
    private TextView tv_choose_first, tv_choose_second;

    public ChoosePhotoDialog(Context context, String first, String second) {
        super(context, R.style.MiroDialog);
        setContentView(R.layout.dialog_choose_photo);
        tv_choose_first = (TextView) findViewById(R.id.tv_choose_first);
        tv_choose_second = (TextView) findViewById(R.id.tv_choose_second);
        tv_choose_first.setText(TextUtils.isEmpty(first) ? "拍照" : first);
        tv_choose_second.setText(TextUtils.isEmpty(second) ? "相册" : second);
    }

    /**
     * first 对应第一个选项，second 对应第二个选项
     */
    public void setButton(final DialogInterface.OnClickListener first, final DialogInterface.OnClickListener second) {
        tv_choose_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first.onClick(ChoosePhotoDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        tv_choose_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                second.onClick(ChoosePhotoDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }
}
