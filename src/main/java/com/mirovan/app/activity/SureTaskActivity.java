/*
 * Confirmation screen for taking a task: it reads a TaskMessageBean from the intent and shows its
 * image, company, income and duration, and on each resume loads the user's receiving address into
 * the name, phone and address labels. The confirm button checks that an address is shown and that
 * the task's display fields are filled, then calls getNewTask. A reply with code 200 builds a
 * CommitTaskBean from the task and the shown address, opens CommitSuccess and finishes this
 * screen. Failure codes become messages, a jump to the CarCheck screen, or a redirect to login.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.model.CommitTaskBean;
import com.mirovan.app.model.TaskMessageBean;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SureTaskActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private RelativeLayout rela_car_message;
	private ImageView iv_next, iv_bus_icon;
	private TextView tv_car_company, tv_income, tv_task_time,tv_name,tv_phone,tv_address;
	MainHttp http = new MainHttp();
	private TextView tv_sure_commit;
	TaskMessageBean taskMessageBean;
	private RelativeLayout rela_address;
	private LoadDialog lodingDialog;
	/**
	 * Built only after a successful request and passed on to CommitSuccess.
	 */
	CommitTaskBean commitTaskBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sure_task);
		AppManager.getAppManager().addActivity(this);
		initView();
		// The launching intent must carry a "TaskMessageBean" extra; the lines below dereference
		// it at once.
		taskMessageBean=(TaskMessageBean) getIntent().getSerializableExtra("TaskMessageBean");
		ImageLoader.getInstance().displayImage(taskMessageBean.getUrl(), iv_bus_icon, MiroVanApp.options);
		tv_car_company.setText(taskMessageBean.getCar_company());
		// Income "50" shows as "￥50元", and a task_time of "7" shows as "7天".
		tv_income.setText("￥"+taskMessageBean.getIncome()+"元");
		tv_task_time.setText(taskMessageBean.getTask_time()+"天");
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("确认任务");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_bus_icon = (ImageView) findViewById(R.id.iv_bus_icon);
		tv_car_company = (TextView) findViewById(R.id.tv_car_company);
		tv_income = (TextView) findViewById(R.id.tv_income);
		tv_task_time = (TextView) findViewById(R.id.tv_task_time);
		rela_car_message = (RelativeLayout) findViewById(R.id.rela_car_message);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		rela_address = (RelativeLayout) findViewById(R.id.rela_address);
		tv_sure_commit = (TextView) findViewById(R.id.tv_sure_commit);
		iv_back.setOnClickListener(this);
		tv_sure_commit.setOnClickListener(this);
		rela_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela_address:
			// Opens the address screen; onResume reloads the address labels on return.
			Intent intent=new Intent(SureTaskActivity.this,ReceiveAddress.class);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_sure_commit:
			// Submitting is blocked when the phone label is empty or the name label still holds
			// the placeholder that getAddress sets for failure code 402.
			if(TextUtils.isEmpty(tv_phone.getText().toString())||"请选择一个收货地址".equals(tv_name.getText().toString())){
				T.showShort(SureTaskActivity.this, "请输入地址！");
			}else{
				// The URL, company, income and time must all be non-empty; the task id and
				// advertise id are not checked.
				if(TextUtils.isEmpty(taskMessageBean.getCar_company())||TextUtils.isEmpty(taskMessageBean.getIncome())||TextUtils.isEmpty(taskMessageBean.getTask_time())||TextUtils.isEmpty(taskMessageBean.getUrl())){
					T.showShort(SureTaskActivity.this, "任务数据不完整！");
				}else{
				// The stored "phone" value is sent as userId, in the parameter order token,
				// userId, task_id, advertiseID.
				getNewTask(Preference.getStringPreferences(SureTaskActivity.this,"token",""),Preference.getStringPreferences(SureTaskActivity.this,"phone",""),taskMessageBean.getTask_id(),taskMessageBean.getAdvertiseID());
				}
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		getAddress(Preference.getStringPreferences(SureTaskActivity.this, "phone", ""),Preference.getStringPreferences(SureTaskActivity.this, "token", ""));
		
	}
	/**
	 * Fills the three address labels on code 200; failure 402 puts placeholder texts in them
	 * instead.
	 */
	public void getAddress(String userId,String token) {
		if(MiroVanApp.getInstance().isNetworkConnected()){
		http.getAddress(userId, token, new ResponseHandler() {
			public void onSuccess(String data) {
				Log.e("data = ", data);
				try {
					JSONObject json = new JSONObject(data);
					if(json.optInt("code")==200){
						// The reply is parsed a second time for "data"; a missing object throws
						// and the catch only prints the exception.
						JSONObject mData=new JSONObject(data).getJSONObject("data");
						tv_name.setText(mData.optString("userName"));
						tv_phone.setText(mData.optString("userPhone"));
						tv_address.setText(mData.optString("address"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

			@Override
			public void onFailure(String data) {
				if(data.equals("401")){
					Intent intent=new Intent(SureTaskActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();
			    	
			    }else if(data.equals("402")){
			    	// This placeholder text is the one the confirm check in onClick compares
			    	// against.
			    	tv_name.setText("请选择一个收货地址");
					tv_phone.setText("");
					tv_address.setText("添加收货地址才能收到物料哦！");
			    }else if(data.equals("4001")){
			    	T.showShort(SureTaskActivity.this, "登录已失效");
					Intent intent=new Intent(SureTaskActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();	
			    }else if(data.equals("4002")){
			    	T.showShort(SureTaskActivity.this, "请先登录");
			    	Intent intent=new Intent(SureTaskActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();	
			    }
			}
		});
	}else{
		T.showShort(SureTaskActivity.this, getResources().getString(R.string.connect_net));
	}
	}
	public void getNewTask(String token,String userId,String task_id,String advertiseID) {
		// The loading dialog is shown before the connectivity check, so the success, failure and
		// offline paths each stop it.
		lodingDialog = new LoadDialog(SureTaskActivity.this);
		lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lodingDialog.stopDialog();
			}
		});
		lodingDialog.show();
		if(MiroVanApp.getInstance().isNetworkConnected()){
			
		http.getNewTask(token, userId, task_id, advertiseID, new ResponseHandler() {
			public void onSuccess(String data) {
				lodingDialog.stopDialog();
				Log.e("data = ", data);
				try {
					JSONObject json = new JSONObject(data);
					if(json.optInt("code")==200){
						// Takes name, phone and address from the labels, so it carries whatever
						// the last getAddress call put there.
						commitTaskBean=new CommitTaskBean(taskMessageBean.getUrl(), taskMessageBean.getCar_company(), taskMessageBean.getIncome(), taskMessageBean.getTask_time(), tv_name.getText().toString(), tv_phone.getText().toString(),tv_address.getText().toString());
						Intent intent=new Intent(SureTaskActivity.this,CommitSuccess.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("CommitTaskBean", commitTaskBean);
						intent.putExtras(bundle);
						startActivity(intent);
						// Finishing here keeps the back button on the success screen from
						// returning to this screen.
						finish();		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

			@Override
			public void onFailure(String data) {
				lodingDialog.stopDialog();
				// Codes 202 and 203 open CarCheck without finishing this screen; 4001 and 4002
				// redirect to login and finish; the other listed codes only show a message, and
				// unlisted codes just close the dialog.
				if(data.equals("201")){
					T.showShort(SureTaskActivity.this, "权限不足");
				}else if(data.equals("202")){
					Intent intent=new Intent(SureTaskActivity.this,CarCheck.class);
					startActivity(intent);
					T.showShort(SureTaskActivity.this, "未认证");
				}else if(data.equals("203")){
					Intent intent=new Intent(SureTaskActivity.this,CarCheck.class);
					startActivity(intent);
					T.showShort(SureTaskActivity.this, "暂未通过认证");
				}else if(data.equals("204")){
					T.showShort(SureTaskActivity.this, "重复领取");
				}else if(data.equals("205")){
					T.showShort(SureTaskActivity.this, "库存不足！");
				}else if(data.equals("206")){
					T.showShort(SureTaskActivity.this, "任务活动未开始");
				}else if(data.equals("207")){
					T.showShort(SureTaskActivity.this, "任务活动结束");
				}else if(data.equals("208")){
					T.showShort(SureTaskActivity.this, "出错了，用户信息不全！");
				}else if(data.equals("4001")){
					T.showShort(SureTaskActivity.this, "登录已失效");
					Intent intent=new Intent(SureTaskActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();	
			    }else if(data.equals("4002")){
			    	T.showShort(SureTaskActivity.this, "请先登录");
			    	Intent intent=new Intent(SureTaskActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();	
			    }
			}
		});
	}else{
		// When offline, no request is sent; the dialog just shown is closed and a connection
		// message appears.
		lodingDialog.stopDialog();
		T.showShort(SureTaskActivity.this, getResources().getString(R.string.connect_net));
	}
	}
}
