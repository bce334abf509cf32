/*
 * Info screen that shows the app name from resources and the version string reported by the
 * application object, with a back arrow that closes it.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.utils.AppManager;

/**
 * 关于我们：应用名称和版本号
 */
public class About extends Activity {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_app_name;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Registered with AppManager at creation, as every activity shown here is.
        AppManager.getAppManager().addActivity(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("关于我们");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_app_name.setText(getResources().getString(R.string.app_name));
        // The version is read from MiroVanApp at runtime, not fixed in the layout.
        tv_version.setText("版本号：" + MiroVanApp.getInstance().getVersionName());
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
