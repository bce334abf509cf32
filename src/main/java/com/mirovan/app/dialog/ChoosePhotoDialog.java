/*
 * Two-choice dialog on the dialog_choose_photo layout that reuses ButtonDialog's button lookup and
 * setButton wiring; a null or empty label falls back to 拍照 for the first button and 相册 for the
 * second.
 */
package com.mirovan.app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.mirovan.app.R;

/**
 * 二选一对话框：两个选项的文字由调用者给出，空字符串时分别为"拍照"和"相册"。
 */
public class ChoosePhotoDialog extends ButtonDialog {

    public ChoosePhotoDialog(Context context, String first, String second) {
        super(context, R.layout.dialog_choose_photo);
        ((TextView) findViewById(R.id.tv_dialog_ok)).setText(TextUtils.isEmpty(first) ? "拍照" : first);
        ((TextView) findViewById(R.id.tv_dialog_cancel)).setText(TextUtils.isEmpty(second) ? "相册" : second);
    }
}
