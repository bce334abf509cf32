/*
 * Shows one task's details, fetched by the id passed in the launching Intent, and lets the user go
 * on to join it. onCreate binds the views and requests the detail. The success callback fills the
 * header fields, a WebView and up to five avatar slots, and stores a TaskMessageBean. Tapping
 * tv_earn_money runs a second request, checkUserStatus, which forwards that stored bean to
 * SureTaskActivity. Both requests share one LoadDialog field, and both send the user to
 * LoginActivity on codes 4001 and 4002.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.model.TaskMessageBean;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends Activity implements OnClickListener {

	/**
	 * Client used for both the detail request and the user-status request.
	 */
	MainHttp http = new MainHttp();
	private ImageView iv_pic;
	private TextView tv_car_name;
	private RelativeLayout rela_car_company;
	private TextView tv_income;
	private TextView tv_task_time;
	private TextView tv_surplus_num;
	private RoundedImageView iv_head_pic1;
	private WebView tv_des;
	private TextView tv_earn_money;
	private ImageView iv_back;
	private RoundedImageView iv_head_pic2;
	private RoundedImageView iv_head_pic3;
	private RoundedImageView iv_head_pic4;
	private RoundedImageView iv_head_pic5;
	private RelativeLayout rela_car_master;
	private ImageView iv_more_master;
	/**
	 * Read from the launching Intent; sent with both requests and handed on to JoinCarActivity.
	 */
	private String task_id;
	private String wuliao_name;
	/**
	 * Filled only when a detail response with code 200 parses; checkUserStatus forwards whatever
	 * it holds at that moment.
	 */
	private TaskMessageBean bean;
	/**
	 * Both request methods reassign this field, and their callbacks stop whichever dialog it holds
	 * when they run.
	 */
	private LoadDialog lodingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById returns views from it.
		setContentView(R.layout.activity_task_detail);
		AppManager.getAppManager().addActivity(this);
		// Views must be bound before the request starts, since the response callback writes to
		// them.
		initView();
		Intent intent = getIntent();
		task_id = intent.getStringExtra("task_id");
		wuliao_name = intent.getStringExtra("wuliao_name");
		L.e("task_id", "" + task_id);
		// With no task_id, no request is made and the screen keeps its layout defaults.
		if (TextUtils.isEmpty(task_id)) {
			T.showShort(TaskDetailActivity.this, "获取信息失败！");
		} else {
			// Asks for page "1" with page size "5", which matches the five avatar slots filled in
			// the response switch.
			taskDetail(task_id, wuliao_name,
					Preference.getStringPreferences(TaskDetailActivity.this,
							"token", ""), "1", "5");
		}

	}

	/**
	 * 任务详情
	 * 
	 * @param taskId
	 * @param wuliaoName
	 * @param token
	 */
	public void taskDetail(String taskId, String wuliaoName, String token,
			String currentPage, String pageSize) {
		lodingDialog = new LoadDialog(TaskDetailActivity.this);
		// Lets the user close the dialog early; the request is not cancelled, so a late response
		// still updates the views.
		lodingDialog.iv_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lodingDialog.stopDialog();
			}
		});
		lodingDialog.show();
		// When offline, the dialog is shown and stopped at once, and only the connect_net string
		// is shown.
		if (MiroVanApp.getInstance().isNetworkConnected()) {
			http.taskDetail(taskId, wuliaoName, token, currentPage, pageSize,
					new ResponseHandler() {

						@Override
						public void onSuccess(String data) {
							// Stopped before parsing, so the dialog also closes when the JSON
							// turns out to be malformed.
							lodingDialog.stopDialog();
							Log.e("data = ", data);
							try {
								JSONObject obj = new JSONObject(data);
								// optInt yields 0 for a missing code, so any response other than
								// 200 leaves the screen unchanged.
								if (obj.optInt("code") == 200) {
									// getJSONObject and getJSONArray throw when "data" or
									// "userInfoDtos" is missing, which jumps to the catch with the
									// views partly filled.
									JSONObject detail = new JSONObject(data)
											.getJSONObject("data");
									JSONArray jsonArray = detail
											.getJSONArray("userInfoDtos");
									// Uses the task_id from the Intent rather than a value from
									// the response; this is the bean later sent to
									// SureTaskActivity.
									bean = new TaskMessageBean(
											detail.optString("img"),
											detail.optString("taskName"),
											detail.optString("amountall"),
											detail.optString("duration"),
											task_id,
											detail.optString("advertiseId"));
									ImageLoader.getInstance().displayImage(
											detail.optString("img"), iv_pic,
											MiroVanApp.options_head);
									tv_car_name.setText(detail
											.optString("taskName"));
									// For amountall "120" the label reads "￥120元"; for duration
									// "30" the next label reads "30天".
									tv_income.setText("￥"
											+ detail.optString("amountall")
											+ "元");
									tv_task_time.setText(detail
											.optString("duration") + "天");
									tv_surplus_num.setText(detail
											.optString("taskCntAll") + "个");
									// The settings are applied before loadUrl, so they take effect
									// for the page it loads.
									tv_des.getSettings().setJavaScriptEnabled(
											true);
									tv_des.getSettings()
											.setLoadWithOverviewMode(true);
									tv_des.getSettings()
											.setDisplayZoomControls(false);
									// The "detail" field is treated as a URL to load, not as HTML
									// text.
									tv_des.loadUrl(detail.optString("detail"));
									tv_des.setHorizontalScrollBarEnabled(false);
									tv_des.setVerticalScrollBarEnabled(false);
									// The number of entries decides how many avatar slots appear.
									// For example, 3 entries make slots 1 to 3 visible, disable
									// the row and hide the more arrow.
									switch (jsonArray.length()) {
									// No entries removes the whole row, so it cannot be tapped.
									case 0:
										rela_car_master
												.setVisibility(View.GONE);
										break;
									case 1:
										// With fewer than five entries the row is disabled, so its
										// click listener does not open JoinCarActivity.
										rela_car_master.setEnabled(false);
										iv_more_master.setVisibility(View.GONE);
										iv_head_pic1.setVisibility(View.VISIBLE);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(0)
																.optString(
																		"userImg"),
														iv_head_pic1,
														MiroVanApp.options_head);

										break;
									case 2:
										rela_car_master.setEnabled(false);
										iv_more_master.setVisibility(View.GONE);
										iv_head_pic1.setVisibility(View.VISIBLE);
										iv_head_pic2.setVisibility(View.VISIBLE);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(0)
																.optString(
																		"userImg"),
														iv_head_pic1,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(1)
																.optString(
																		"userImg"),
														iv_head_pic2,
														MiroVanApp.options_head);
										break;
									case 3:
										rela_car_master.setEnabled(false);
										iv_more_master.setVisibility(View.GONE);
										iv_head_pic1.setVisibility(View.VISIBLE);
										iv_head_pic2.setVisibility(View.VISIBLE);
										iv_head_pic3.setVisibility(View.VISIBLE);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(0)
																.optString(
																		"userImg"),
														iv_head_pic1,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(1)
																.optString(
																		"userImg"),
														iv_head_pic2,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(2)
																.optString(
																		"userImg"),
														iv_head_pic3,
														MiroVanApp.options_head);
										break;
									case 4:
										rela_car_master.setEnabled(false);
										iv_more_master.setVisibility(View.GONE);
										iv_head_pic1.setVisibility(View.VISIBLE);
										iv_head_pic2.setVisibility(View.VISIBLE);
										iv_head_pic3.setVisibility(View.VISIBLE);
										iv_head_pic4.setVisibility(View.VISIBLE);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(0)
																.optString(
																		"userImg"),
														iv_head_pic1,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(1)
																.optString(
																		"userImg"),
														iv_head_pic2,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(2)
																.optString(
																		"userImg"),
														iv_head_pic3,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(3)
																.optString(
																		"userImg"),
														iv_head_pic4,
														MiroVanApp.options_head);
										break;
									// Only at exactly five entries does the row stay enabled and
									// the more arrow appear, leading to the full list.
									case 5:
										iv_more_master.setVisibility(View.VISIBLE);
										iv_head_pic1.setVisibility(View.VISIBLE);
										iv_head_pic2.setVisibility(View.VISIBLE);
										iv_head_pic3.setVisibility(View.VISIBLE);
										iv_head_pic4.setVisibility(View.VISIBLE);
										iv_head_pic5.setVisibility(View.VISIBLE);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(0)
																.optString(
																		"userImg"),
														iv_head_pic1,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(1)
																.optString(
																		"userImg"),
														iv_head_pic2,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(2)
																.optString(
																		"userImg"),
														iv_head_pic3,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(3)
																.optString(
																		"userImg"),
														iv_head_pic4,
														MiroVanApp.options_head);
										ImageLoader.getInstance()
												.displayImage(
														jsonArray
																.getJSONObject(4)
																.optString(
																		"userImg"),
														iv_head_pic5,
														MiroVanApp.options_head);
										break;

									// More than five entries changes nothing, so the slots keep
									// their layout state.
									default:
										break;
									}

								}
							} catch (JSONException e) {
								// A parse failure is only printed; the dialog has already been
								// stopped.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String error_msg) {
							lodingDialog.stopDialog();
							// Only 4001 and 4002 are handled; they send the user to login and
							// close this screen, and any other failure leaves the screen as it is.
							if (error_msg.equals("4001")) {
								T.showShort(TaskDetailActivity.this, "登录已失效");
								Intent intent = new Intent(
										TaskDetailActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							} else if (error_msg.equals("4002")) {
								T.showShort(TaskDetailActivity.this, "请先登录");
								Intent intent = new Intent(
										TaskDetailActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}
					});
		} else {
			lodingDialog.stopDialog();
			T.showShort(TaskDetailActivity.this,
					TaskDetailActivity.this.getResources().getString(
							R.string.connect_net));
		}
	}

	/**
	 * 参加任务检查用户状态
	 * 
	 * @param userId
	 * @param task_id
	 * @param token
	 */
	public void checkUserStatus(String userId, String task_id, String token) {
		// Builds a fresh dialog, replacing the one stored by taskDetail.
		lodingDialog = new LoadDialog(TaskDetailActivity.this);
		lodingDialog.iv_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lodingDialog.stopDialog();
			}
		});
		lodingDialog.show();
		if (MiroVanApp.getInstance().isNetworkConnected()) {
			http.checkUserStatus(userId, task_id, token, new ResponseHandler() {

				@Override
				public void onSuccess(String data) {
					lodingDialog.stopDialog();
					Log.e("data = ", data);
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.optInt("code") == 200) {
							// Success opens SureTaskActivity only when both the stored phone and
							// the stored token are non-empty; otherwise LoginActivity opens,
							// without finishing this screen.
							if (!TextUtils.isEmpty(Preference
									.getStringPreferences(
											TaskDetailActivity.this, "phone",
											""))
									&& !TextUtils
											.isEmpty(Preference
													.getStringPreferences(
															TaskDetailActivity.this,
															"token", ""))) {
								Intent intent = new Intent(
										TaskDetailActivity.this,
										SureTaskActivity.class);
								Bundle bundle = new Bundle();
								// Carries the bean built from the last successful detail response,
								// so this step relies on taskDetail having succeeded first.
								bundle.putSerializable("TaskMessageBean", bean);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										TaskDetailActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String error_msg) {
					lodingDialog.stopDialog();
					// Unlike in taskDetail, the service codes 201 to 208 and 500 here each show a
					// fixed message; 202 and 203 share one text, and codes not listed show
					// nothing.
					if (error_msg.equals("4001")) {
						T.showShort(TaskDetailActivity.this, "登录已失效");
						Intent intent = new Intent(TaskDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (error_msg.equals("4002")) {
						T.showShort(TaskDetailActivity.this, "请先登录");
						Intent intent = new Intent(TaskDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (error_msg.equals("201")) {
						T.showShort(TaskDetailActivity.this, "权限不足");
					} else if (error_msg.equals("202")) {
						T.showShort(TaskDetailActivity.this, "不要着急，通过认证的车主才能参加任务哦！");
					} else if (error_msg.equals("203")) {
						T.showShort(TaskDetailActivity.this, "不要着急，通过认证的车主才能参加任务哦！");
					} else if (error_msg.equals("204")) {
						T.showShort(TaskDetailActivity.this, "不要太贪心，等当前的任务结束再来参加吧！");
					} else if (error_msg.equals("205")) {
						T.showShort(TaskDetailActivity.this, "库存不足！");
					} else if (error_msg.equals("206")) {
						T.showShort(TaskDetailActivity.this, "任务活动未开始");
					} else if (error_msg.equals("207")) {
						T.showShort(TaskDetailActivity.this, "任务活动结束");
					} else if (error_msg.equals("208")) {
						T.showShort(TaskDetailActivity.this, "出错了，用户信息不全！");
					} else if (error_msg.equals("500")) {
						T.showShort(TaskDetailActivity.this, "失败");
					}
				}
			});
		} else {
			lodingDialog.stopDialog();
			T.showShort(TaskDetailActivity.this,
					TaskDetailActivity.this.getResources().getString(
							R.string.connect_net));
		}
	}

	/**
	 * Looks up every view and registers this Activity as the click listener for the back button,
	 * tv_earn_money and the rela_car_master row.
	 */
	private void initView() {
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		rela_car_company = (RelativeLayout) findViewById(R.id.rela_car_company);
		tv_income = (TextView) findViewById(R.id.tv_income);
		tv_task_time = (TextView) findViewById(R.id.tv_task_time);
		tv_surplus_num = (TextView) findViewById(R.id.tv_surplus_num);
		iv_head_pic1 = (RoundedImageView) findViewById(R.id.iv_head_pic1);
		tv_des = (WebView) findViewById(R.id.tv_des);
		tv_earn_money = (TextView) findViewById(R.id.tv_earn_money);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_earn_money.setOnClickListener(this);
		iv_head_pic2 = (RoundedImageView) findViewById(R.id.iv_head_pic2);
		iv_head_pic3 = (RoundedImageView) findViewById(R.id.iv_head_pic3);
		iv_head_pic4 = (RoundedImageView) findViewById(R.id.iv_head_pic4);
		iv_head_pic5 = (RoundedImageView) findViewById(R.id.iv_head_pic5);
		rela_car_master = (RelativeLayout) findViewById(R.id.rela_car_master);
		rela_car_master.setOnClickListener(this);
		iv_more_master = (ImageView) findViewById(R.id.iv_more_master);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_earn_money:
			// The stored "phone" preference is passed as the userId argument.
			checkUserStatus(Preference.getStringPreferences(this, "phone", ""),
					task_id,
					Preference.getStringPreferences(this, "token", ""));
			break;
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.rela_car_master:
			// Reached only while the row is enabled, which taskDetail allows just for five entries
			// or before any response arrives.
			Intent main_car_intent = new Intent(this, JoinCarActivity.class);
			main_car_intent.putExtra("task_id", task_id);
			main_car_intent.putExtra("wuliao_name", wuliao_name);
			startActivity(main_car_intent);
			break;
		default:
			break;
		}
	}
}
