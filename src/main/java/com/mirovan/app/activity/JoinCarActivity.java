/*
 * Shows a paged list of the users, with image and name, taking part in a task picked by the
 * task_id and wuliao_name extras. The first page loads on start and each pull from the list end
 * asks for the next one. Every returned user is appended to list_data, which the adapter then
 * shows; page_num advances only when a page returns users, and an empty page shows a toast
 * instead.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.adapter.JoinCarAdapter;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.model.JoinCarListBean;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinCarActivity extends Activity implements OnClickListener {
	private TextView tv_title;
	private ImageView iv_back;
	private PullToRefreshListView list_join_car;

	MainHttp http = new MainHttp();
	List<JoinCarListBean> list_data = new ArrayList<JoinCarListBean>();
	JoinCarAdapter joinCarAdapter;
	JoinCarListBean data_bean;
	/**
	 * Next page to request, starting at 1, with the page size fixed at "10"; after pages 1 and 2
	 * both return users it is 3.
	 */
	private int page_num = 1;
	private String task_id;
	private String wuliao_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_car);
		AppManager.getAppManager().addActivity(JoinCarActivity.this);
		initView();
	}

	private void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("参与车主");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		list_join_car = (PullToRefreshListView) findViewById(R.id.list_join_car);
		joinCarAdapter = new JoinCarAdapter(JoinCarActivity.this);
		iv_back.setOnClickListener(this);
		Intent intent = getIntent();
		task_id = intent.getStringExtra("task_id");
		wuliao_name = intent.getStringExtra("wuliao_name");
		// Only pulling from the list end is enabled, which is why the pull-down handler is empty.
		list_join_car.setMode(Mode.PULL_FROM_END);
		list_join_car.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				taskDetail(task_id, wuliao_name,
						Preference.getStringPreferences(JoinCarActivity.this, "token", ""), String.valueOf(page_num),
						"10");

			}
		});
		taskDetail(task_id, wuliao_name, Preference.getStringPreferences(JoinCarActivity.this, "token", ""),
				String.valueOf(page_num), "10");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			JoinCarActivity.this.finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Fetches one page and ends the refresh indicator on every outcome, no network included, so
	 * the pull gesture never stays pending.
	 */
	public void taskDetail(String taskId, String wuliaoName, String token, String page, String pageSize) {
		if (MiroVanApp.getInstance().isNetworkConnected()) {
			http.taskDetail(taskId, wuliaoName, token, page, pageSize, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					list_join_car.onRefreshComplete();
					Log.e("data = ", response);
					try {
						JSONObject json = new JSONObject(response);
						int code = json.optInt("code");
						if (code == 200) {

							// Users are read from data.userInfoDtos; each one becomes a
							// JoinCarListBean with its userImg and userName.
							JSONArray userArray = new JSONObject(response).getJSONObject("data")
									.getJSONArray("userInfoDtos");
							if (userArray.length() > 0) {
								for (int i = 0; i < userArray.length(); i++) {
									Log.e("data个数", userArray.length() + "");
									data_bean = new JoinCarListBean(userArray.getJSONObject(i).optString("userImg"),
											userArray.getJSONObject(i).optString("userName"));
									list_data.add(data_bean);
								}
								joinCarAdapter.setList(list_data);
								// The adapter is set with the first page only; later pages are
								// shown by setList, so the list keeps its scroll position.
								if (page_num == 1) {
									list_join_car.setAdapter(joinCarAdapter);
								}
								page_num++;
							} else {
								T.showShort(JoinCarActivity.this, "没有更多了");
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				@Override
				public void onFailure(String message) {
					// Login-related codes send the user to LoginActivity and close this screen;
					// any other failure only ends the refresh.
					list_join_car.onRefreshComplete();
					if (message.equals("4001")) {
						T.showShort(JoinCarActivity.this, "登录已失效");
						Intent intent = new Intent(JoinCarActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (message.equals("4002")) {
						T.showShort(JoinCarActivity.this, "请先登录");
						Intent intent = new Intent(JoinCarActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}

			});
		} else {
			list_join_car.onRefreshComplete();
			T.showShort(JoinCarActivity.this, getResources().getString(R.string.connect_net));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed, closing the screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		// Back always returns true, so the default key handling does not run for it.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
