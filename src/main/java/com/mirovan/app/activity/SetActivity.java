/*
 * Settings screen that shows the cached receiving address, refreshes the address and phone from
 * the server on every resume, and offers rows for the address screen, the about screen and logout.
 * Logout goes through a confirmation dialog, then sends the stored "token"; a reply with code 200
 * clears the stored session values and opens the login screen. Both network calls check
 * connectivity first and send failure codes 4001 and 4002 to the login screen, finishing this
 * activity. The Preference keys "token", "phone" and "receive_address" are the state shared with
 * other screens.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.mirovan.app.dialog.ExitDialog;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener{
	private ImageView iv_back;
	private TextView tv_title;
	private RelativeLayout rela_receive_address;
	private RelativeLayout rela_adjust_phone;
	private RelativeLayout rela_about;
	private RelativeLayout rela_login_out;
	private Intent intent;
    private ExitDialog exitDialog;
    private LoadDialog lodingDialog;
    private TextView tv_receive_address;
    private TextView tv_adjust_phone;
	
	/**
	 * One MainHttp instance serves both the logout and the address requests.
	 */
	MainHttp http=new MainHttp();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		iv_back=(ImageView) findViewById(R.id.iv_back);
		rela_receive_address=(RelativeLayout) findViewById(R.id.rela_receive_address);
		rela_adjust_phone=(RelativeLayout) findViewById(R.id.rela_adjust_phone);
		rela_about=(RelativeLayout) findViewById(R.id.rela_about);
		rela_login_out=(RelativeLayout) findViewById(R.id.rela_login_out);
		iv_back.setOnClickListener(this);
		rela_receive_address.setOnClickListener(this);
		rela_adjust_phone.setOnClickListener(this);
		rela_about.setOnClickListener(this);
		rela_login_out.setOnClickListener(this);
		tv_receive_address=(TextView) findViewById(R.id.tv_receive_address);
		tv_adjust_phone=(TextView) findViewById(R.id.tv_adjust_phone);
		
		// Shows the cached address at once, before the onResume request replaces it; spaces are
		// stripped for display, so "A B 1" shows as "AB1".
		if(!TextUtils.isEmpty(Preference.getStringPreferences(this,"receive_address","")))
		{
			if(Preference.getStringPreferences(this,"receive_address","").contains(" "))
			{
				tv_receive_address.setText(Preference.getStringPreferences(this,"receive_address","").replace(" ", ""));
			}else
			{
				tv_receive_address.setText(Preference.getStringPreferences(this,"receive_address",""));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rela_receive_address:
			intent=new Intent(SetActivity.this,ReceiveAddress.class);
			startActivity(intent);
			break;
		case R.id.rela_adjust_phone:
			// The phone row opens the same ReceiveAddress screen as the address row.
			intent=new Intent(SetActivity.this,ReceiveAddress.class);
			startActivity(intent);
			break;
		case R.id.rela_about:
			intent=new Intent(SetActivity.this,About.class);
			startActivity(intent);
			break;
		case R.id.rela_login_out:
			// A new dialog is built on each click; the first listener dismisses it and logs out
			// with the stored token, the second only dismisses it.
			exitDialog = new ExitDialog(SetActivity.this);
			exitDialog.setButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					exitDialog.dismiss();
					LoginOut(Preference.getStringPreferences(SetActivity.this, "token", ""));
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					exitDialog.dismiss();
				}
			});
			exitDialog.show();

			break;
		default:
			break;
		}
	}
	/**
	 * The loading dialog is shown before the connectivity check, so each path (success, failure,
	 * offline) stops it; iv_finish also lets the user close it by hand.
	 */
	public void LoginOut(String token) {
		lodingDialog = new LoadDialog(SetActivity.this);
		lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lodingDialog.stopDialog();
			}
		});
		lodingDialog.show();
		if(MiroVanApp.getInstance().isNetworkConnected()){
		http.loginOut(token, new ResponseHandler() {
			public void onSuccess(String data) {
				lodingDialog.stopDialog();
				Log.e("data = ", data);
				try {
					JSONObject json = new JSONObject(data);
					// Only code 200 clears the session; any other code in a success reply closes
					// the dialog and leaves the stored values as they are. "userImg" is reset to
					// "0", not to an empty string.
					if(json.optInt("code")==200){
						Preference.saveStringPreferences(SetActivity.this, "token", "");
						Preference.saveStringPreferences(SetActivity.this, "phone", "");
						Preference.saveStringPreferences(SetActivity.this, "userName", "");
						Preference.saveStringPreferences(SetActivity.this, "userImg", "0");
						Preference.saveStringPreferences(SetActivity.this, "gender", "");
						Intent intent=new Intent(SetActivity.this,LoginActivity.class);
						// Unlike the failure paths, this path does not finish the settings screen
						// after opening login.
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

			@Override
			public void onFailure(String data) {
				lodingDialog.stopDialog();
				// Only 4001 and 4002 get a message and a redirect; any other failure string just
				// closes the loading dialog.
				if(data.equals("4001")){
					T.showShort(SetActivity.this, "登录已失效");
					Intent intent=new Intent(SetActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();	
			    }else if(data.equals("4002")){
			    	T.showShort(SetActivity.this, "请先登录");
			    	Intent intent=new Intent(SetActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();	
			    }
			}
		});
	}else{
		lodingDialog.stopDialog();
		T.showShort(SetActivity.this, getResources().getString(R.string.connect_net));
	}
	}
	/**
	 * onResume passes the stored "phone" value as userId. Fills the phone label and, when it
	 * changed, the address label.
	 */
	public void getAddress(String userId,String token) {
		if(MiroVanApp.getInstance().isNetworkConnected()){
		http.getAddress(userId, token, new ResponseHandler() {
			public void onSuccess(String data) {
				Log.e("data = ", data);
				try {
					JSONObject json = new JSONObject(data);
					if(json.optInt("code")==200){
						// The reply is parsed a second time to get "data"; if that object is
						// missing, getJSONObject throws and the catch below only prints it.
						JSONObject mData=new JSONObject(data).getJSONObject("data");
						tv_adjust_phone.setText(mData.optString("userPhone"));
						
						// The label changes only when the server address is non-empty and differs
						// from the cache. For an empty address the label keeps its old text, while
						// the line below still stores "".
						if(!TextUtils.isEmpty(mData.optString("address"))&&!mData.optString("address").equals(Preference.getStringPreferences(SetActivity.this, "receive_address", "")))
						{
							if(mData.optString("address").contains(" "))
							{
								tv_receive_address.setText(mData.optString("address").replace(" ", ""));
							}else
							{
								tv_receive_address.setText(mData.optString("address"));
							}
						}
						 // Saved whatever the comparison found, so the next initView shows the
						 // latest server value.
						 Preference.saveStringPreferences(SetActivity.this, "receive_address", mData.optString("address"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

			@Override
			public void onFailure(String data) {
                // This 401 check stands apart from the else-if chain below, so a 401 is then also
                // compared against 4001 and 4002.
                if(data.equals("401")){
					
					Intent intent=new Intent(SetActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();
			    	
			    }
				
				if(data.equals("4001")){
					T.showShort(SetActivity.this, "登录已失效");
					Intent intent=new Intent(SetActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();	
			    }else if(data.equals("4002")){
			    	T.showShort(SetActivity.this, "请先登录");
			    	Intent intent=new Intent(SetActivity.this,LoginActivity.class);
			    	startActivity(intent);
			    	finish();	
			    }
				
			}
		});
	}else{
		T.showShort(SetActivity.this, getResources().getString(R.string.connect_net));
	}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so returning from the
		// address screen refreshes both labels.
		getAddress(Preference.getStringPreferences(SetActivity.this, "phone", ""),Preference.getStringPreferences(SetActivity.this, "token", ""));
		
	}
}
