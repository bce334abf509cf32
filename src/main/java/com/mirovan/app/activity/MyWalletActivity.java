/*
 * Loads the user's wallet summary from the server each time the screen resumes and fills the money
 * fields, the account-detail list and the state of two action buttons from it. MyWallet reads the
 * token and phone saved in Preference and posts them through MainHttp; the response callback
 * caches custName, amount and ali_account in fields. onClick reads those cached fields to decide
 * whether withdrawing or opening tasks is allowed, and passes them on to ApplyCashActivity. Auth
 * failures send the user to LoginActivity and close this screen.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.adapter.AccountDetailAdapter;
import com.mirovan.app.dialog.ApplyCashDialog;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.model.AccountDetailListBean;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_all_money;
	private TextView tv_equals;
	private TextView tv_money_num;
	private TextView tv_rob_number;
	private TextView tv_deliver_number;
	private TextView tv_clock;
	private LinearLayout line_account;
	private RelativeLayout rela_account_detail;
	private TextView tv_no_detail;
	private ListView list_account_detail;
	private TextView tv_apply_cash;
	private TextView tv_apply_detail;
	private TextView tv_earn_money;
	private LoadDialog lodingDialog;
	MainHttp http = new MainHttp();
	/**
	 * These three fields stay null until the first successful response, so any click before then
	 * takes the empty-custName branch, because TextUtils.isEmpty(null) is true.
	 */
	private String ali_account = null;
	private String amount = null;
	private String custName = null;
	private ApplyCashDialog applyCashDialog;
	/**
	 * The same list instance is cleared and refilled on every successful load, so the adapter
	 * always holds this object.
	 */
	List<AccountDetailListBean> list_data = new ArrayList<AccountDetailListBean>();
	AccountDetailListBean data_bean;
	AccountDetailAdapter accountDetailAdapter;
	private RelativeLayout rela_no_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的钱包");
		iv_back = (ImageView) findViewById(R.id.iv_back);

		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_equals = (TextView) findViewById(R.id.tv_equals);
		tv_money_num = (TextView) findViewById(R.id.tv_money_num);
		tv_rob_number = (TextView) findViewById(R.id.tv_rob_number);
		tv_deliver_number = (TextView) findViewById(R.id.tv_deliver_number);
		tv_clock = (TextView) findViewById(R.id.tv_clock);
		line_account = (LinearLayout) findViewById(R.id.line_account);
		rela_account_detail = (RelativeLayout) findViewById(R.id.rela_account_detail);
		tv_no_detail = (TextView) findViewById(R.id.tv_no_detail);
		list_account_detail = (ListView) findViewById(R.id.list_account_detail);
		tv_apply_cash = (TextView) findViewById(R.id.tv_apply_cash);
		tv_apply_detail = (TextView) findViewById(R.id.tv_apply_detail);
		tv_earn_money = (TextView) findViewById(R.id.tv_earn_money);
		rela_no_money = (RelativeLayout) findViewById(R.id.rela_no_money);

		tv_clock.setOnClickListener(this);
        iv_back.setOnClickListener(this);
		tv_apply_cash.setOnClickListener(this);
		tv_apply_detail.setOnClickListener(this);

		// The adapter is created once here but attached to the ListView only after a successful
		// response.
		accountDetailAdapter = new AccountDetailAdapter(MyWalletActivity.this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_apply_cash:
			// custName is empty either before the wallet has loaded or when the server sends it
			// empty, and both cases block withdrawal.
			if (TextUtils.isEmpty(custName)) {
				T.showShort(MyWalletActivity.this, "只有通过车主认证才能体现哦！");
			} else {
				Intent intent = new Intent(MyWalletActivity.this,
						ApplyCashActivity.class);
				// All three extras come from the same response that made custName non-empty.
				intent.putExtra("ali_account", ali_account);
				intent.putExtra("amount", amount);
				intent.putExtra("custName", custName);
				startActivity(intent);
			}

			break;
		case R.id.tv_clock:
			if (TextUtils.isEmpty(custName)) {
				T.showShort(MyWalletActivity.this, "只有通过车主认证才能领取任务哦！");
			} else {
				Intent intent = new Intent(MyWalletActivity.this,
						MyTaskActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.tv_apply_detail:
			// A new dialog is built on every click, and its close button is wired each time.
			applyCashDialog = new ApplyCashDialog(MyWalletActivity.this);
			applyCashDialog.iv_finish
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							applyCashDialog.dismiss();
						}
					});
			applyCashDialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in onResume rather than onCreate, so the figures reload when the user comes back
		// from ApplyCashActivity or MyTaskActivity. The stored phone is passed as the userid
		// argument, and both values default to "" when unset.
		MyWallet(
				Preference.getStringPreferences(MyWalletActivity.this, "token",
						""),
				Preference.getStringPreferences(MyWalletActivity.this, "phone",
						""));
	}

	public void MyWallet(String token, String userid) {
		// A fresh dialog is made per call, and its close button only stops the dialog.
		lodingDialog = new LoadDialog(MyWalletActivity.this);
		lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lodingDialog.stopDialog();
			}
		});
		lodingDialog.show();
		// Offline, no request is sent and the dialog is closed in the else branch.
		if (MiroVanApp.getInstance().isNetworkConnected()) {
			http.myWallet(token, userid, new ResponseHandler() {

				@Override
				public void onSuccess(String data) {
					lodingDialog.stopDialog();
					Log.e("data = ", data);
					try {
						// The code is read with optInt, so a missing code gives 0 and nothing on
						// screen changes.
						if (new JSONObject(data).optInt("code") == 200) {
							JSONObject jsonObject = new JSONObject(data)
									.getJSONObject("data");
							// getJSONArray throws if pList is missing. That happens before any
							// field is set, so the catch below leaves every view and cached value
							// as it was.
							JSONArray jsonArray = jsonObject
									.getJSONArray("pList");
							custName = jsonObject.optString("custName");
							amount = jsonObject.optString("amount");
							ali_account = jsonObject.optString("zfbId");
							// optString returns "" for a missing key, so an absent field shows as
							// "0元". For example, amountAll "35.5" displays "35.5元".
							if (!TextUtils.isEmpty(jsonObject
									.optString("amountAll"))) {
								tv_all_money.setText(jsonObject
										.optString("amountAll") + "元");
							} else {
								tv_all_money.setText("0元");
							}
							if (!TextUtils.isEmpty(jsonObject
									.optString("withdrawalsAmount"))) {
								tv_rob_number.setText(jsonObject
										.optString("withdrawalsAmount") + "元");
							} else {
								tv_rob_number.setText("0元");
							}
							// tv_clock is shown only while the pending amount is above zero. For
							// example, "0.00" parses to 0 and hides it, as does an empty value.
							if (!TextUtils.isEmpty(jsonObject
									.optString("staySurplusAmount"))) {
								tv_deliver_number.setText(jsonObject
										.optString("staySurplusAmount") + "元");
								// Money values may have a decimal part, such as "12.5".
								if (Double.parseDouble(jsonObject
										.optString("staySurplusAmount")) > 0) {
									tv_clock.setVisibility(View.VISIBLE);
								} else {
									tv_clock.setVisibility(View.GONE);
								}
							} else {
								tv_deliver_number.setText("0元");
								tv_clock.setVisibility(View.GONE);
							}
							if (!TextUtils.isEmpty(jsonObject
									.optString("amount"))) {
								tv_money_num.setText(jsonObject
										.optString("amount") + "元");
								// A zero amount disables tv_apply_cash; a later positive amount
								// enables it again.
								if (Double.parseDouble(jsonObject
										.optString("amount")) > 0) {
									tv_apply_cash.setEnabled(true);
									tv_apply_cash
											.setBackgroundResource(R.drawable.login_btn_bg_selector);
								} else {
									tv_apply_cash.setEnabled(false);
									tv_apply_cash
											.setBackgroundResource(R.drawable.apply_cash_bg);
								}
							} else {
								tv_money_num.setText("0元");
								tv_apply_cash.setEnabled(false);
								tv_apply_cash
										.setBackgroundResource(R.drawable.apply_cash_bg);
							}

							// Clearing before refilling keeps repeated onResume loads from
							// appending duplicate rows.
							if (list_data != null && list_data.size() > 0) {
								list_data.clear();
							}
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									Log.e("data个数",
											jsonArray.length() + "");
									// Rows with an empty amount or exactly the string "0" are
									// skipped; the test is a string comparison, so "0.00" is kept.
									if (!TextUtils
											.isEmpty(jsonArray.getJSONObject(i)
													.optString("amount"))
											&& !jsonArray.getJSONObject(i)
													.optString("amount")
													.equals("0")) {
										data_bean = new AccountDetailListBean(
												jsonArray.getJSONObject(i)
														.optString("amount"),
												jsonArray.getJSONObject(i)
														.optString(
																"createTime"),
												jsonArray.getJSONObject(i)
														.optString("number"));
										list_data.add(data_bean);
									}
								}
							}
							// The adapter is set again on every success, so an empty pList leaves
							// an empty list on screen.
							accountDetailAdapter.setList(list_data);
							list_account_detail
									.setAdapter(accountDetailAdapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(String error) {
					lodingDialog.stopDialog();
					// Error strings other than these two only close the dialog, with no message.
					if (error.equals("4001")) {
						T.showShort(MyWalletActivity.this, "登录已失效");
						Intent intent = new Intent(MyWalletActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (error.equals("4002")) {
						T.showShort(MyWalletActivity.this, "请先登录");
						Intent intent = new Intent(MyWalletActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		} else {
			lodingDialog.stopDialog();
			T.showShort(MyWalletActivity.this,
					getResources().getString(R.string.connect_net));
		}

	}

}
