/*
 * Shows the dialog_apply_cash layout in the MiroDialog style, and the constructor wires the
 * iv_finish image to dismiss it.
 */
package com.mirovan.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mirovan.app.R;

/**
 * 提现规则说明，iv_finish 关闭。
 */
public class ApplyCashDialog extends Dialog {
    /**
     * Public so callers can reach the close image, though it already dismisses the dialog without
     * any extra setup.
     */
    public ImageView iv_finish;

    public ApplyCashDialog(Context context) {
        super(context, R.style.MiroDialog);
        setContentView(R.layout.dialog_apply_cash);
        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
