/*
 * Shows the confirmation screen after a task is submitted, filled from the CommitTaskBean passed
 * as the "CommitTaskBean" intent extra. Starting the task opens MyTaskActivity and closes this
 * screen, and back simply closes it.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.model.CommitTaskBean;
import com.mirovan.app.utils.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommitSuccess extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private ImageView iv_car_icon;
	private TextView tv_start_task;
	private TextView tv_car_company;
	private TextView tv_income;
	private TextView tv_task_time;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_suggestion;
	/**
	 * Read once in initView from the launching intent and not replaced afterwards.
	 */
	private CommitTaskBean commitTaskBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_success);
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {
		// The extra must be present, because every line below reads commitTaskBean without a null
		// check.
		commitTaskBean = (CommitTaskBean) getIntent().getSerializableExtra("CommitTaskBean");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提交成功");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_car_icon = (ImageView) findViewById(R.id.iv_car_icon);
		tv_car_company = (TextView) findViewById(R.id.tv_car_company);
		tv_income = (TextView) findViewById(R.id.tv_income);
		tv_task_time = (TextView) findViewById(R.id.tv_task_time);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_suggestion = (TextView) findViewById(R.id.tv_suggestion);
		tv_start_task = (TextView) findViewById(R.id.tv_start_task);
		iv_back.setOnClickListener(this);
		tv_start_task.setOnClickListener(this);
		// The image is loaded asynchronously through the shared options in MiroVanApp.
		ImageLoader.getInstance().displayImage(commitTaskBean.getUrl(), iv_car_icon, MiroVanApp.options);
		tv_car_company.setText(commitTaskBean.getCar_company());
		// Income and days get their units added, so an income of 300 and a task time of 7 show
		// "￥300元" and "7天".
		tv_income.setText("￥" + commitTaskBean.getIncome() + "元");
		tv_task_time.setText(commitTaskBean.getTask_time() + "天");
		tv_name.setText(commitTaskBean.getName());
		tv_phone.setText(commitTaskBean.getPhone());
		tv_address.setText(commitTaskBean.getAddress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_task:
			Intent intent = new Intent(this, MyTaskActivity.class);
			startActivity(intent);
			// Finishing after starting MyTaskActivity removes this screen from the back stack, so
			// pressing back from the task list does not return here.
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
