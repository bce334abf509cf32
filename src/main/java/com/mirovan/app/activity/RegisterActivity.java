/*
 * Shows the user agreement layout under a fixed title, with a back arrow that only finishes the
 * activity.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.R;
import com.mirovan.app.utils.AppManager;

/**
 * 用户协议
 */
public class RegisterActivity extends Activity {

    private ImageView iv_back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Registered with AppManager at creation, like the other activities here, before the views
        // are bound.
        AppManager.getAppManager().addActivity(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("用户协议");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
