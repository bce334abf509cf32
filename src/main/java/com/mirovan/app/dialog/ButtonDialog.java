/*
 * Builds a two-button dialog from any layout that holds tv_dialog_ok and tv_dialog_cancel; the
 * five-argument constructor fills the shared dialog_button layout with a title, message and two
 * labels. The buttons do nothing until setButton attaches listeners, and each listener receives
 * this dialog along with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.mirovan.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.mirovan.app.R;

/**
 * 两个按钮的对话框：布局中 tv_dialog_ok 为第一个按钮，tv_dialog_cancel 为第二个按钮。
 */
public class ButtonDialog extends Dialog {
    private TextView tv_dialog_ok, tv_dialog_cancel;

    /**
     * Both views are looked up right after setContentView; if the layout lacks either id,
     * findViewById returns null and later calls on that field throw.
     */
    public ButtonDialog(Context context, int layout) {
        super(context, R.style.MiroDialog);
        setContentView(layout);
        tv_dialog_ok = (TextView) findViewById(R.id.tv_dialog_ok);
        tv_dialog_cancel = (TextView) findViewById(R.id.tv_dialog_cancel);
    }

    /**
     * 共用 dialog_button 布局：标题、内容、第一个和第二个按钮的文字
     */
    public ButtonDialog(Context context, String title, String message, String first, String second) {
        this(context, R.layout.dialog_button);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_title2)).setText(message);
        tv_dialog_ok.setText(first);
        tv_dialog_cancel.setText(second);
    }

    /**
     * first 对应第一个按钮，second 对应第二个按钮，各自收到本对话框
     */
    public void setButton(final DialogInterface.OnClickListener first, final DialogInterface.OnClickListener second) {
        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does not dismiss the dialog by itself, so the listener must call dismiss
                // if the dialog should close.
                first.onClick(ButtonDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                second.onClick(ButtonDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }
}
