/*
 * Lists the logged-in user's tasks. On creation it sends the stored token and the "phone"
 * preference (the userId saved at login) to MainHttp.mytaskList. Each element of the response's
 * data array becomes a MyTaskListBean in list_data, which the MyTaskListAdapter displays. Tapping
 * a row opens MyTaskDetailActivity with that row's taskId and swiftNumber. Failure codes 4001 and
 * 4002 send the user back to LoginActivity and close this screen.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.MainActivity;
import com.mirovan.app.R;
import com.mirovan.app.adapter.MyTaskListAdapter;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.model.MyTaskListBean;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tv_title, tv_earn_money;
	private ImageView iv_back;
	private ListView list_my_task;
	MainHttp http = new MainHttp();
	private RelativeLayout rela_no_task;
	/**
	 * Filled by the response callback and read by onItemClick. It is the list handed to the
	 * adapter, so row positions index straight into it.
	 */
	List<MyTaskListBean> list_data = new ArrayList<MyTaskListBean>();
	MyTaskListBean data_bean;
	MyTaskListAdapter mytaksListAdapter;
	private LoadDialog lodingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		AppManager.getAppManager().addActivity(this);
		initView();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的任务");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		list_my_task = (ListView) findViewById(R.id.list_my_task);
		tv_earn_money = (TextView) findViewById(R.id.tv_earn_money);
		rela_no_task = (RelativeLayout) findViewById(R.id.rela_no_task);
		tv_earn_money.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		list_my_task.setOnItemClickListener(this);
		mytaksListAdapter = new MyTaskListAdapter(this);
		// The request fires once per creation, from initView. Missing preferences are sent as
		// empty strings.
		MyTaskList(Preference.getStringPreferences(this, "token", ""), Preference.getStringPreferences(this, "phone", ""));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_earn_money:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter_View, View view, int position, long id) {
		Intent intent = new Intent(this, MyTaskDetailActivity.class);
		// position matches list_data's order because the adapter was given this same list.
		intent.putExtra("taskId", list_data.get(position).getTask_id());
		intent.putExtra("swiftNumber", list_data.get(position).getSwiftNumber());
		startActivity(intent);

	}

	public void MyTaskList(String token, String userId) {

		lodingDialog = new LoadDialog(MyTaskActivity.this);
		lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				lodingDialog.stopDialog();
			}
		});
		lodingDialog.show();

		if (MiroVanApp.getInstance().isNetworkConnected()) {
			http.mytaskList(token, userId, new ResponseHandler() {

				@Override
				public void onSuccess(String response) {
					lodingDialog.stopDialog();
					Log.e("data = ", response);
					try {
						int result = new JSONObject(response).optInt("code");
						if (result == 200) {
							JSONArray tasks = new JSONObject(response).getJSONArray("data");
							// Clearing before refilling keeps a repeated load from duplicating
							// rows.
							if (list_data != null && list_data.size() > 0) {
								list_data.clear();
							}
							if (tasks.length() > 0) {
								for (int i = 0; i < tasks.length(); i++) {
									Log.e("data个数", tasks.length() + "");
									// The fifth constructor argument is always an empty string;
									// the other eight come from the task object's fields, in this
									// order.
									data_bean = new MyTaskListBean(tasks.getJSONObject(i).optString("wuliaoImg"), tasks.getJSONObject(i)
											.optString("taskName"), tasks.getJSONObject(i).optString("timeUnitFee"), tasks.getJSONObject(i)
											.optString("taskId"), "", tasks.getJSONObject(i).optString("duration"), tasks.getJSONObject(i).optString("status"), tasks.getJSONObject(i)
											.optString("swiftNumber"), tasks.getJSONObject(i).optString("amountall"));
									list_data.add(data_bean);
								}

								// The adapter is attached only after at least one task was parsed.
								// For an empty array the no-task layout is shown instead, and the
								// ListView stays without an adapter.
								mytaksListAdapter.setList(list_data);
								list_my_task.setAdapter(mytaksListAdapter);
							} else {
								rela_no_task.setVisibility(View.VISIBLE);
							}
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
						T.showShort(MyTaskActivity.this, "登录已失效");
						Intent intent = new Intent(MyTaskActivity.this, LoginActivity.class);
						startActivity(intent);

						finish();

					} else if (str.equals("4002")) {
						T.showShort(MyTaskActivity.this, "请先登录");
						Intent intent = new Intent(MyTaskActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}

				}

			});

		} else {
			// No network means no request; the dialog is closed and a connection message is shown.
			lodingDialog.stopDialog();
			T.showShort(MyTaskActivity.this, getResources().getString(R.string.connect_net));
		}

	}
}
