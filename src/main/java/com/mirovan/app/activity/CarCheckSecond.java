/*
 * Collects the second step of the car owner check: the car's number, owner, brand and registration
 * date, plus a driving-license photo. A photo path comes back from the example screen (request 3)
 * or from a gallery URI that CreateBmpFactory resolves (request 321), and both go through
 * pathListener, which posts it to mHandler. A path can also be rebuilt from tempFileName (request
 * 2). Each accepted path is stored in CarCheckBean, and the image is resized, saved under its base
 * name and shown. Pressing next copies the text fields into the same bean and opens CarCheckThree,
 * whose upload reads them back.
 */
package com.mirovan.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovan.app.R;
import com.mirovan.app.model.CarCheckBean;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.CreateBmpFactory;
import com.mirovan.app.utils.FileUtils;
import com.mirovan.app.utils.ImageUtils;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.T;

import java.io.IOException;

public class CarCheckSecond extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private Intent intent;

	private TextView tv_car_num;
	private EditText et_belong;
	private EditText et_car_brand;
	private RelativeLayout rela_car_brand;
	private EditText et_register_time;
	private RelativeLayout rela_register_time;
	private TextView tv_add_pic;
	private TextView tv_next;
	private ImageView iv_pic;
	String tempFileName=null;
	private CreateBmpFactory bmpFactory;
	
	/**
	 * Turns a resolved path into a message for mHandler, and a null path is dropped, so nothing
	 * changes on screen. Going through the handler means onFilish can be called from any thread
	 * while the view update still runs on the handler's thread.
	 */
	private CreateBmpFactory.OnFilishedListener pathListener = new CreateBmpFactory.OnFilishedListener() {
		@Override
		public void onFilish(String path) {				
			if (path!=null) {
				Message msg = mHandler.obtainMessage();
				msg.obj = path;
				msg.what = 2184;
				mHandler.sendMessage(msg);}
		}
	};
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2184:
				try {
					String path = msg.obj.toString();
					L.e("handler中的path = ",path);
					// The path is stored before the resize, so the bean keeps it even when the
					// save below fails.
					CarCheckBean.getInstance().setPath_driving_license(path);
					Bitmap bitmap=ImageUtils.revitionImageSize(path);
					// The file name minus its extension becomes the save name, e.g.
					// ".../DCIM/abc.jpg" gives "abc"; a name with no "." is kept whole.
					String newStr=path.substring(path.lastIndexOf("/")+1).replaceFirst("\\.[^.]*$", "");
					// The bitmap is shown only when the save reports success. A false result or an
					// IOException from the resize leaves the earlier picture and shows the same
					// message.
					boolean saveFlag=FileUtils.saveBitmap(bitmap, newStr);
					if (saveFlag) {
						iv_pic.setImageBitmap(bitmap);
					}else{
						T.showShort(getApplicationContext(), "图片格式错误或尺寸太大，请重新选择其他图片");
					}					
				} catch (IOException e) {
					e.printStackTrace();
					T.showShort(getApplicationContext(), "图片格式错误或尺寸太大，请重新选择其他图片");
				}				
				break;}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_check_second);
		initView();
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {
		bmpFactory=new CreateBmpFactory(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("车主认证");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_car_num = (TextView) findViewById(R.id.tv_car_num);
		et_belong = (EditText) findViewById(R.id.et_belong);
		et_car_brand = (EditText) findViewById(R.id.et_car_brand);
		rela_car_brand = (RelativeLayout) findViewById(R.id.rela_car_brand);
		et_register_time = (EditText) findViewById(R.id.et_register_time);
		rela_register_time = (RelativeLayout) findViewById(R.id.rela_register_time);
		tv_add_pic = (TextView) findViewById(R.id.tv_add_pic);
		tv_next = (TextView) findViewById(R.id.tv_next);
		iv_back.setOnClickListener(this);
		rela_car_brand.setOnClickListener(this);
		rela_register_time.setOnClickListener(this);
		tv_add_pic.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			// All four values are copied on each press, including empty ones, and CarCheckThree's
			// upload later sends them as carNum, carBelong, carBrand and registerTime.
			CarCheckBean.getInstance().setCar_num(tv_car_num.getText().toString());
			CarCheckBean.getInstance().setCar_belong(et_belong.getText().toString());
			CarCheckBean.getInstance().setCar_brand(et_car_brand.getText().toString());
			CarCheckBean.getInstance().setCar_register_time(et_register_time.getText().toString());
			intent = new Intent(this, CarCheckThree.class);
			startActivity(intent);
			break;
		case R.id.tv_add_pic:// 示例页面选取行驶证照片
			intent = new Intent(this, CarCheckExample.class);
			intent.putExtra("check_type", "driving");
			// Request code 3 is matched in onActivityResult, where the example screen's "path"
			// extra is handed to pathListener.
			startActivityForResult(intent, 3);
			break;
		case R.id.iv_back:
			finish();
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {//已经返回图片了
				try {
					String path=ImageUtils.getPicUri(tempFileName).getPath();
					CarCheckBean.getInstance().setPath_driving_license(path);
					Bitmap bitmap=ImageUtils.revitionImageSize(path);					
					// Here the base name runs from after the last "/" up to the last ".", so
					// "/x/car.jpg" gives "car".
					String newStr=path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
					boolean saveFlag=FileUtils.saveBitmap(bitmap, newStr);
					if (saveFlag) {
						iv_pic.setImageBitmap(bitmap);
					}else{
						T.showShort(CarCheckSecond.this, "图片格式错误或尺寸太大，请重新选择其他图片");
					}
				} catch (IOException e) {
					e.printStackTrace();
					T.showShort(CarCheckSecond.this, "图片格式错误或尺寸太大，请重新选择其他图片");
				}
			}
			break;
		case 3:// 示例页面返回的图片路径
			if (resultCode == RESULT_OK) {
				// Example-screen results reuse the listener route, so they are stored, resized and
				// shown on the main thread just like gallery picks.
				pathListener.onFilish(data.getStringExtra("path"));
			}
			break;
		case 321:
			// A result without a data URI is ignored; otherwise bmpFactory gets the URI together
			// with pathListener to report the path it resolves.
			if (data!=null && data.getData()!=null) {
				L.e("图片路径data = ", data.getData().toString());
				bmpFactory.getPathFromUri(CarCheckSecond.this, data.getData(), pathListener);
			}		    
		    break;
		}
	}
}
