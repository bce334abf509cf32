/*
 * Shows one task's summary and its list of records. taskId and swiftNumber arrive as intent extras
 * from MyTaskActivity. MyTaskDetail sends them with the stored token and userId, then reads a data
 * object holding a "task" header and a "list" array. The header fills the text views and the
 * image, and its status is reduced to all_status, which is copied into every row bean. When the
 * list is empty, a single placeholder row is built, so the adapter is always attached after a 200
 * response.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.adapter.MyTaskListDetailAdapter1;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.model.MyTaskDetailListBean;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskDetailActivity extends Activity implements View.OnClickListener {
	private TextView tv_title, tv_name, tv_total_fee, tv_duration, tv_status;
	private ImageView iv_back, iv_data_pic;
	private ListView list_my_task_detail;
	MainHttp http = new MainHttp();
	List<MyTaskDetailListBean> list_data = new ArrayList<MyTaskDetailListBean>();
	MyTaskDetailListBean data_bean;
	MyTaskListDetailAdapter1 mytaksDetailListAdapter;
	String taskId = null;
	String swiftNumber = null;
	/**
	 * "1" when the task status is "1", and "0" when it is "0" or "-1". Any other status leaves the
	 * previous value, which is null on the first load.
	 */
	private String all_status;
	private LoadDialog lodingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task_detail);
		Intent intent = getIntent();
		taskId = intent.getStringExtra("taskId");
		swiftNumber = intent.getStringExtra("swiftNumber");
		AppManager.getAppManager().addActivity(this);
		initView();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("任务详情");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_data_pic = (ImageView) findViewById(R.id.iv_data_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		tv_status = (TextView) findViewById(R.id.tv_status);
		list_my_task_detail = (ListView) findViewById(R.id.list_my_task_detail);
		mytaksDetailListAdapter = new MyTaskListDetailAdapter1(this);
		iv_back.setOnClickListener(this);
		// The first load starts from initView, using the extras read in onCreate.
		MyTaskDetail(Preference.getStringPreferences(this, "token", ""), Preference.getStringPreferences(this, "phone", ""), taskId, swiftNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads with the taskId and swiftNumber stored in onCreate; the new intent's extras are
		// not read.
		MyTaskDetail(Preference.getStringPreferences(this, "token", ""), Preference.getStringPreferences(this, "phone", ""), taskId, swiftNumber);

	}

	public void MyTaskDetail(String token, String userId, String taskId, String swiftNumber) {
		lodingDialog = new LoadDialog(MyTaskDetailActivity.this);
		lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				lodingDialog.stopDialog();
			}
		});
		lodingDialog.show();
		if (MiroVanApp.getInstance().isNetworkConnected()) {
			http.myTaskDetail(token, userId, taskId, swiftNumber, new ResponseHandler() {

				@Override
				public void onSuccess(String response) {
					lodingDialog.stopDialog();
					Log.e("data = ", response);
					try {
						int result = new JSONObject(response).optInt("code");
						if (result == 200) {
							// data must contain both "list" and "task"; if either is missing,
							// getJSONArray or getJSONObject throws and nothing below runs.
							JSONObject data = new JSONObject(response).getJSONObject("data");
							JSONArray records = data.getJSONArray("list");
							JSONObject task = data.getJSONObject("task");// 获取对象中的对象
							tv_name.setText(task.optString("taskName"));
							tv_total_fee.setText(task.optString("amountall"));
							tv_duration.setText(task.optString("duration") + "天");
							// all_status must be set before the row loop, because each bean
							// receives its current value.
							if (task.optString("status").equals("1")) {
								all_status = "1";
								tv_status.setText("已完成");
							}else if(task.optString("status").equals("0")||task.optString("status").equals("-1")) {
								tv_status.setText("进行中");
								all_status = "0";
							}
							// Uses the shared display options from MiroVanApp for loading and
							// caching the task image.
							ImageLoader.getInstance().displayImage(task.optString("wuliaoImg"), iv_data_pic, MiroVanApp.options);

							if (list_data != null && list_data.size() > 0) {
								list_data.clear();
							}
							if (records.length() > 0) {
								for (int i = 0; i < records.length(); i++) {
									Log.e("data个数", records.length() + "");
									// Every row also gets the record count as a string, plus
									// all_status. With 3 records, each of the three beans gets
									// "3".
									data_bean = new MyTaskDetailListBean(records.getJSONObject(i).optString("userId"), records.getJSONObject(i).optString(
											"taskId"), records.getJSONObject(i).optString("pingStatus"), records.getJSONObject(i).optString("pingTime"), records
											.getJSONObject(i).optString("pingImg"), records.getJSONObject(i).optString("pingType"), records.getJSONObject(i).optString("locLong"), records.getJSONObject(i).optString("locLat"),
											records.getJSONObject(i).optString("day"), records.getJSONObject(i).optString("profit"), records.getJSONObject(i).optString("iswiftNumber"),""+records.length(),all_status);
									list_data.add(data_bean);
								}
							} else {
								// The placeholder row takes taskId and swiftNumber from the method
								// parameters and uses "0" in the third, sixth and twelfth
								// positions.
								data_bean = new MyTaskDetailListBean("", taskId, "0","","","0","","","","",swiftNumber,"0",all_status);
								list_data.add(data_bean);
							}

							mytaksDetailListAdapter.setList(list_data);
							list_my_task_detail.setAdapter(mytaksDetailListAdapter);

						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				@Override
				public void onFailure(String str) {
					lodingDialog.stopDialog();
					// Other failure codes close the dialog without any message or navigation.
					if (str.equals("4001")) {
						T.showShort(MyTaskDetailActivity.this, "登录已失效");
						Intent intent = new Intent(MyTaskDetailActivity.this, LoginActivity.class);
						startActivity(intent);

						finish();

					} else if (str.equals("4002")) {
						T.showShort(MyTaskDetailActivity.this, "请先登录");
						Intent intent = new Intent(MyTaskDetailActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}

				}

			});

		} else {
			lodingDialog.stopDialog();
			T.showShort(MyTaskDetailActivity.this, getResources().getString(R.string.connect_net));
		}

	}

	/**
	 * Only calls the base implementation.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
}
