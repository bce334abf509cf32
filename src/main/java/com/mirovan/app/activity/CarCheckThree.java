/*
 * Final step of the car owner check: it takes a photo of the car from the camera or the gallery,
 * then uploads it with the data from the other steps. The camera writes to a file named by
 * tempFileName, which is kept across activity recreation through the saved instance state. The
 * gallery URI is resolved by CreateBmpFactory and passed through pathListener to mHandler. Either
 * way the path is stored in CarCheckBean as the car photo and the resized image is shown.
 * Committing runs upload() on a new thread, which reads the three photo paths and the text fields
 * from CarCheckBean and posts a result code to myHandler, and that handler shows a toast on the
 * main thread.
 */
package com.mirovan.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovan.app.R;
import com.mirovan.app.dialog.ChoosePhotoDialog;
import com.mirovan.app.model.CarCheckBean;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.CreateBmpFactory;
import com.mirovan.app.utils.FileUtils;
import com.mirovan.app.utils.ImageUtils;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.MyUploader;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarCheckThree extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private Intent intent;

	private TextView tv_add_pic;
	private TextView tv_commit_check;

	private ChoosePhotoDialog choosePhotoDialog;
	private ImageView iv_pic;
	String tempFileName = null;
	private CreateBmpFactory bmpFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_check_three);
		AppManager.getAppManager().addActivity(this);
		if (savedInstanceState != null) {
			// Restoring the name before any result arrives lets request 2 find the captured file
			// even when the activity was recreated while the camera was open.
			tempFileName = savedInstanceState.getString("tempFileName");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera can outlive this instance; its result is read back through this name.
		outState.putString("tempFileName", tempFileName);
	}

	/**
	 * Posts each non-null path to mHandler, and a null path is dropped with no message.
	 */
	private CreateBmpFactory.OnFilishedListener pathListener = new CreateBmpFactory.OnFilishedListener() {
		@Override
		public void onFilish(String path) {
			if (path != null) {
				Message msg = mHandler.obtainMessage();
				msg.obj = path;
				msg.what = 2184;
				mHandler.sendMessage(msg);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2184:
				try {
					String path = msg.obj.toString();
					L.e("handler中的path = ", path);
					CarCheckBean.getInstance().setPath_car(path);
					Bitmap bitmap = ImageUtils.revitionImageSize(path);
					// This takes the file name without its last extension, e.g. "/x/y/img_1.png"
					// gives "img_1"; a name with no "." is kept whole.
					String newStr = path.substring(path.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "");
					// Only a successful save shows the bitmap; a false result or an IOException
					// leaves the old image in place.
					boolean saveFlag = FileUtils.saveBitmap(bitmap, newStr);
					if (saveFlag) {
						iv_pic.setImageBitmap(bitmap);
					} else {
						T.showShort(getApplicationContext(), "图片格式错误或尺寸太大，请重新选择其他图片");
					}
				} catch (IOException e) {
					e.printStackTrace();
					T.showShort(getApplicationContext(), "图片格式错误或尺寸太大，请重新选择其他图片");
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_pic:
			choosePhotoDialog = new ChoosePhotoDialog(CarCheckThree.this, "", "");
			choosePhotoDialog.setButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A fresh file name is chosen for each capture and passed as EXTRA_OUTPUT, so
					// the camera writes there and onActivityResult reads the file back through the
					// same getPicUri(tempFileName) call.
					if (ImageUtils.isHasCamera(getApplicationContext())) {
						tempFileName = ImageUtils.getPicName();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.getPicUri(tempFileName));
						startActivityForResult(intent, 2);
					} else {
						T.showShort(getApplicationContext(), "相机出问题！");
					}
					choosePhotoDialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Request code 321 is matched in onActivityResult, which resolves the returned
					// URI.
					bmpFactory.OpenGallery(321);
					choosePhotoDialog.dismiss();
				}
			});
			choosePhotoDialog.show();
			break;
		case R.id.tv_commit_check:
			// upload() waits for MyUploadMultiFileSync to return, so it runs on its own thread.
			// Any exception that escapes upload is only printed and no toast follows.
			uploadThreadTest();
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
			if (resultCode == RESULT_OK) {// 已经返回图片了
				try {
					// The path is rebuilt from the saved tempFileName, which is why that name is
					// kept in the instance state. For example, "/x/img_1.jpg" gives the save name
					// "img_1".
					String path = ImageUtils.getPicUri(tempFileName).getPath();
					CarCheckBean.getInstance().setPath_car(path);
					Bitmap bitmap = ImageUtils.revitionImageSize(path);
					String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
					boolean saveFlag = FileUtils.saveBitmap(bitmap, newStr);
					if (saveFlag) {
						iv_pic.setImageBitmap(bitmap);
					} else {
						T.showShort(CarCheckThree.this, "图片格式错误或尺寸太大，请重新选择其他图片");
					}
				} catch (IOException e) {
					e.printStackTrace();
					T.showShort(CarCheckThree.this, "图片格式错误或尺寸太大，请重新选择其他图片");
				}
			}
			break;
		case 321:
			// A result without a data URI is ignored; otherwise bmpFactory gets the URI together
			// with pathListener to report the resolved path.
			if (data != null && data.getData() != null) {
				L.e("图片路径data = ", data.getData().toString());
				bmpFactory.getPathFromUri(CarCheckThree.this, data.getData(), pathListener);
			}
			break;
		}
	}
	
    //========上传=======
    
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
             Log.i("RoundedDrawable", "handleMessage msg===" + msg);
             // Codes come from upload(): -1 for a missing photo, 1 for failure, and 0, the only
             // other value it sends, for success.
             if(msg.what == -1){
                 Toast.makeText(CarCheckThree.this, "not find file!", Toast.LENGTH_LONG).show();
             }else if(msg.what == 1){
                 Toast.makeText(CarCheckThree.this, "upload failed!", Toast.LENGTH_LONG).show();
             }else{
                 Toast.makeText(CarCheckThree.this, "upload success!", Toast.LENGTH_LONG).show();
             }
        }
     };
    
    
    public void uploadThreadTest() {
    	   new Thread(new Runnable(){
    	   public void run() {
    	    try{
    	     upload();
    	    }catch(Exception e){
    	     e.printStackTrace();
    	    }   
    	  }
    	  }).start();
    	 }
    
    /**
     * Sends -1 when a step's photo is missing; otherwise it uploads the three photos with the
     * owner's and car's fields and sends 0 when the server answers code 200, 1 otherwise.
     */
    private void upload() {
        final String MY_BACKEND_URL = "http://203.0.113.8:8080/api/VehCar/AddVehCar";
        CarCheckBean bean = CarCheckBean.getInstance();
        // The list holds the driver license, the driving license and the car photo, in that order,
        // and this order is how the files are handed to MyUploader.
        List<String> filePaths = Arrays.asList(bean.getPath_driver_license(), bean.getPath_driving_license(), bean.getPath_car());

        // Any null path means a step has no photo, so nothing is sent and myHandler reports -1.
        if (filePaths.contains(null)) {
            myHandler.sendEmptyMessage(-1);
        } else {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("token", Preference.getStringPreferences(this, "token", ""));
            // userId is filled from the stored "phone" preference.
            fields.put("userId", Preference.getStringPreferences(this, "phone", ""));
            fields.put("custName", bean.getCar_master_name());
            fields.put("idCard", bean.getId_card_num());
            fields.put("carNum", bean.getCar_num());
            fields.put("carBelong", bean.getCar_belong());
            fields.put("carBrand", bean.getCar_brand());
            fields.put("registerTime", bean.getCar_register_time());
            MyUploader myUploader = new MyUploader();
            String reulstCode = myUploader.MyUploadMultiFileSync(MY_BACKEND_URL, filePaths, fields);
            
            Log.i("code", "upload reulstCode: "+ reulstCode);
            int code = 0;
            try {
                // A reply such as {"code":200} yields 200 and sends 0 for success. With
                // {"code":500} the code is 500, and with a reply lacking "code" or non-JSON text
                // the JSONException leaves code at 0, so both cases send 1 for failure.
                code = new JSONObject(reulstCode).getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            myHandler.sendEmptyMessage(code == 200 ? 0 : 1);
        }
    };
	
	private void initView() {
		// The factory is created here, before any click can reach the gallery button or request
		// 321, both of which use it.
		bmpFactory=new CreateBmpFactory(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("车主认证");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_add_pic = (TextView) findViewById(R.id.tv_add_pic);
		tv_commit_check = (TextView) findViewById(R.id.tv_commit_check);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_back.setOnClickListener(this);
		tv_commit_check.setOnClickListener(this);
		tv_add_pic.setOnClickListener(this);
	}
}
