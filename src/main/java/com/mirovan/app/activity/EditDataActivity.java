/*
 * Lets the user edit a nickname, gender and avatar and send them to the server. On start the form
 * is filled from saved preferences, then the server profile is requested and any differing values
 * replace what the form shows and what is cached. An avatar comes from the camera (request 2) or
 * the gallery (321), passes through ClipHeaderActivity (102), and its resolved file path reaches
 * mHandler, which adds it to fileList and sets flag_file. The complete button uploads the last
 * path in fileList, if any, with the name and gender; on success every file in fileList is deleted
 * and the screen closes.
 */
package com.mirovan.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.dialog.ChoosePhotoDialog;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.dialog.PermissionDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.CreateBmpFactory;
import com.mirovan.app.utils.FileUtils;
import com.mirovan.app.utils.ImageUtils;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDataActivity extends Activity implements OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private RoundedImageView iv_head;
	private EditText et_name;
	private TextView tv_sex;
	private TextView et_sex;
	private RelativeLayout rela_sex;
	private TextView tv_complete;

	private CreateBmpFactory bmpFactory;
	/**
	 * Name of the camera output file, set just before the capture intent starts; onActivityResult
	 * case 2 rebuilds the image Uri from it through ImageUtils.getPicUri.
	 */
	String tempFileName = null;
	private ChoosePhotoDialog choosePhotoDialog;
	/**
	 * Created only in the complete-button branch of onClick; UpdatePersonalMessage calls
	 * stopDialog on it in every outcome, so it has to exist before that method runs.
	 */
	private LoadDialog lodingDialog;
	/**
	 * Becomes true once a cropped avatar path reaches mHandler, and decides whether the upload
	 * carries a file.
	 */
	private Boolean flag_file = false;
	MainHttp http = new MainHttp();
	/**
	 * Every avatar path produced on this screen, in arrival order; the upload sends only the last
	 * one, while a successful upload deletes all of them.
	 */
	List<String> fileList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_data);
		AppManager.getAppManager().addActivity(this);
		if (savedInstanceState != null) {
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

	private void initView() {
		bmpFactory = new CreateBmpFactory(EditDataActivity.this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("编辑资料");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_head = (RoundedImageView) findViewById(R.id.iv_head);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		et_sex = (TextView) findViewById(R.id.et_sex);
		rela_sex = (RelativeLayout) findViewById(R.id.rela_sex);

		iv_head.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rela_sex.setOnClickListener(this);
		// Each cached value is shown only when non-empty, so the layout's own text stays
		// otherwise; a shown gender also switches to the dark text colour.
		if (!TextUtils.isEmpty(Preference.getStringPreferences(EditDataActivity.this, "userName", ""))) {
			et_name.setText(Preference.getStringPreferences(EditDataActivity.this, "userName", ""));
		}

		if (!TextUtils.isEmpty(Preference.getStringPreferences(EditDataActivity.this, "gender", ""))) {
			et_sex.setText(Preference.getStringPreferences(EditDataActivity.this, "gender", ""));
			et_sex.setTextColor(Color.parseColor("#333333"));
		}
		if (!TextUtils.isEmpty(Preference.getStringPreferences(EditDataActivity.this, "userImg", ""))) {
			ImageLoader.getInstance().displayImage(
					Preference.getStringPreferences(EditDataActivity.this, "userImg", ""), iv_head,
					MiroVanApp.options_head);
		}

		// The server profile is asked for after the cached values are on screen, so its reply can
		// overwrite them; the saved phone is passed as the user id.
		PersonalMessage(Preference.getStringPreferences(EditDataActivity.this, "token", ""),
				Preference.getStringPreferences(EditDataActivity.this, "phone", ""));

		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			// Tapping the avatar checks storage and camera permissions first; the photo-source
			// dialog opens only when none are left to request.
			checkPermissions(needPermissions);
			break;
		case R.id.rela_sex:
			// The same two-button dialog serves as a gender picker; the choice lives only in
			// et_sex until the upload reads it.
			choosePhotoDialog = new ChoosePhotoDialog(EditDataActivity.this, "男", "女");
			choosePhotoDialog.setButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_sex.setText("男");
					et_sex.setTextColor(Color.parseColor("#333333"));
					choosePhotoDialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_sex.setText("女");
					et_sex.setTextColor(Color.parseColor("#333333"));
					choosePhotoDialog.dismiss();
				}
			});
			choosePhotoDialog.show();
			break;

		case R.id.tv_complete:
			// An empty nickname blocks the upload and shows a toast instead.
			if (!TextUtils.isEmpty(et_name.getText().toString())) {
				lodingDialog = new LoadDialog(EditDataActivity.this);
				// The finish icon only closes the loading dialog; nothing here cancels the request
				// already sent.
				lodingDialog.iv_finish.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						lodingDialog.stopDialog();
					}
				});
				lodingDialog.show();
				// With fileList [a, b] after two crops, only b is uploaded.
				if (flag_file) {
					UpdatePersonalMessage(fileList.get(fileList.size() - 1),
							Preference.getStringPreferences(EditDataActivity.this, "token", ""),
							Preference.getStringPreferences(EditDataActivity.this, "phone", ""),
							et_name.getText().toString(), et_sex.getText().toString());
				} else {
					UpdatePersonalMessage(null, Preference.getStringPreferences(EditDataActivity.this, "token", ""),
							Preference.getStringPreferences(EditDataActivity.this, "phone", ""),
							et_name.getText().toString(), et_sex.getText().toString());
				}

			} else {
				T.showShort(EditDataActivity.this, "请输入昵称！");
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * Fetches the profile for token and userid and merges it into the form; without a network it
	 * only shows a toast.
	 */
	public void PersonalMessage(String token, String userid) {
		if (MiroVanApp.getInstance().isNetworkConnected()) {
			http.personalMessage(token, userid, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Log.e("data = ", response);
					try {
						JSONObject json = new JSONObject(response);
						int code = json.optInt("code");
						if (code == 200) {
							JSONObject userData = new JSONObject(response).getJSONObject("data");
							// The avatar is reloaded only when the server value is not "0" and
							// differs from the cached one (cached default "0"), so the image
							// initView already showed is not loaded again.
							if (!userData.optString("userImg").equals("0") && !userData.optString("userImg").equals(
									Preference.getStringPreferences(EditDataActivity.this, "userImg", "0"))) {
								ImageLoader.getInstance().displayImage(userData.optString("userImg"), iv_head,
										MiroVanApp.options_head);
							}

							// Name and gender replace the form text only when non-empty and
							// different from the cache, so a blank server field keeps what
							// initView showed.
							if (!TextUtils.isEmpty(
									userData.optString("userName")) && !userData.optString("userName").equals(
											Preference.getStringPreferences(EditDataActivity.this, "userName", ""))) {
								et_name.setText(userData.optString("userName"));
							}

							if (!TextUtils
									.isEmpty(userData.optString("gender")) && !userData.optString("gender")
											.equals(Preference.getStringPreferences(EditDataActivity.this, "gender", "")))

							{
								et_sex.setText(userData.optString("gender"));
								et_sex.setTextColor(Color.parseColor("#333333"));
							}
							// All three values are cached exactly as returned, including empty
							// ones, so the next start of this screen shows the server's state.
							Preference.saveStringPreferences(EditDataActivity.this, "userImg",
									userData.optString("userImg"));
							Preference.saveStringPreferences(EditDataActivity.this, "userName",
									userData.optString("userName"));
							Preference.saveStringPreferences(EditDataActivity.this, "gender",
									userData.optString("gender"));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				@Override
				public void onFailure(String message) {
					// Login-related codes send the user to LoginActivity and close this screen;
					// 500 shows a toast, and any other message is ignored.
					if (message.equals("4001")) {
						T.showShort(EditDataActivity.this, "登录已失效");
						Intent intent = new Intent(EditDataActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (message.equals("4002")) {
						T.showShort(EditDataActivity.this, "请先登录");
						Intent intent = new Intent(EditDataActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (message.equals("500")) {
						T.showShort(EditDataActivity.this, "编辑失败！");
					}
				}

			});
		} else {
			T.showShort(EditDataActivity.this, getResources().getString(R.string.connect_net));
		}
	}
	/**
	 * Uploads name, gender and, when filepath is not null, the avatar file. The loading dialog is
	 * stopped on every outcome, including no network.
	 */
	public void UpdatePersonalMessage(String filepath, String token, String userId, String userName, String gender) {
		if (MiroVanApp.getInstance().isNetworkConnected()) {
			http.updatePersonalMessage(filepath, token, userId, userName, gender, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					lodingDialog.stopDialog();
					Log.e("data = ", response);
					try {
						JSONObject json = new JSONObject(response);
						int code = json.optInt("code");
						if (code == 200) {
							// Local avatar files are deleted only after the server accepts the
							// update; on any failure they stay and flag_file stays true, so a
							// retry sends the same last file.
							if (fileList != null && fileList.size() > 0) {
								for (int i = 0; i < fileList.size(); i++) {
									FileUtils.deleteFile(fileList.get(i));
								}
							}
							// The cache is refreshed from the server's reply rather than from the
							// form.
							JSONObject userData = new JSONObject(response).getJSONObject("data");
							Preference.saveStringPreferences(EditDataActivity.this, "userImg",
									userData.optString("userImg"));
							Preference.saveStringPreferences(EditDataActivity.this, "userName",
									userData.optString("userName"));
							Preference.saveStringPreferences(EditDataActivity.this, "gender",
									userData.optString("gender"));
							// The screen closes only on code 200; other codes leave it open with
							// the dialog stopped and no message.
							EditDataActivity.this.finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				@Override
				public void onFailure(String message) {
					lodingDialog.stopDialog();
					if (message.equals("4001")) {
						T.showShort(EditDataActivity.this, "登录已失效！");
						Intent intent = new Intent(EditDataActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (message.equals("4002")) {
						T.showShort(EditDataActivity.this, "请先登录！");
						Intent intent = new Intent(EditDataActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (message.equals("500")) {
						T.showShort(EditDataActivity.this, "修改失败！");
					}
				}

			});
		} else {
			lodingDialog.stopDialog();
			T.showShort(EditDataActivity.this, getResources().getString(R.string.connect_net));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据两次返回的Request_Code进行区分,来自哪一次的返回
		switch (requestCode) {
		// Crop result: the cropped image is used only on RESULT_OK with non-null data.
		case 102:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					setPicToView(data);
				}
			}
			break;
		case 2:
			// The camera writes to the Uri built from tempFileName, so the returned intent is not
			// read; any exception while building the Uri or starting the crop is printed and the
			// photo dropped.
			if (resultCode == RESULT_OK) {
				try {
					String path = ImageUtils.getPicUri(tempFileName).getPath();
					L.e("摄像头图片路径data = ", path);
					starCropPhoto(ImageUtils.getPicUri(tempFileName));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 321:
			// The gallery result is used even without a RESULT_OK check; a result without an
			// image Uri is ignored.
			if (data != null && data.getData() != null) {
				L.e("相册图片路径data = ", data.getData().toString());
				if (data != null) {
					Uri uri = data.getData();
					starCropPhoto(uri);
				}
			}
			break;
		}
	}

	/**
	 * Opens ClipHeaderActivity on the image with side_length 200; its result comes back as request
	 * 102. A null Uri starts nothing.
	 */
	public void starCropPhoto(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent();
			intent.setClass(EditDataActivity.this, ClipHeaderActivity.class);
			intent.setData(uri);
			intent.putExtra("side_length", 200);
			startActivityForResult(intent, 102);
		}
	}

	/**
	 * Takes the cropped image's Uri from ClipHeaderActivity's result; a result without a Uri is
	 * ignored.
	 */
	private void setPicToView(Intent picdata) {

		// 取裁剪后图片的路径
		Uri uri = picdata.getData();
		if (uri != null) {
			// Resolving the path finishes in pathListener, which hands it to mHandler so the view is
			// updated on the main thread.
			CreateBmpFactory.getPathFromUri(EditDataActivity.this, uri, pathListener);
		}

	}

	/** * 检查权限 */

	protected String[] needPermissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };

	/**
	 * Shared by requestPermissions and onRequestPermissionsResult to match the reply to this
	 * request.
	 */
	private static final int PERMISSON_REQUESTCODE = 0;

	/**
	 * When any permission still needs asking, it is requested and no dialog opens; a successful
	 * grant opens nothing either, so the avatar has to be tapped again.
	 */
	private void checkPermissions(String... permissions) {
		List<String> needRequestPermissonList = findDeniedPermissions(permissions);
		if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
			ActivityCompat.requestPermissions(this,
					needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
		} else {
			choosePhotoDialog = new ChoosePhotoDialog(EditDataActivity.this, "拍照", "相册");
			choosePhotoDialog.setButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (ImageUtils.isHasCamera(getApplicationContext())) {
						// A fresh file name for each capture, kept in the field so
						// onActivityResult and onSaveInstanceState can find it.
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
					// The gallery is opened through bmpFactory with request code 321, which
					// onActivityResult handles.
					bmpFactory.OpenGallery(321);
					choosePhotoDialog.dismiss();
				}
			});
			choosePhotoDialog.show();
		}

	}

	/** * 获取权限集中需要申请权限的列表 */
	private List<String> findDeniedPermissions(String[] permissions) {
		// A permission is listed when it is not granted or when the system reports a rationale
		// should be shown, e.g. CAMERA granted with no rationale is not listed.
		List<String> needRequestPermissonList = new ArrayList<String>();
		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
				needRequestPermissonList.add(perm);
			}
		}
		return needRequestPermissonList;
	}

	/**
	 * True only when every result is granted; an empty array also yields true, so no dialog is
	 * shown.
	 */
	private boolean verifyPermissions(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		L.e("requestCode = ", requestCode + "");
		// Only this screen's request is handled; any denial shows the explanation dialog.
		if (requestCode == PERMISSON_REQUESTCODE) {
			if (!verifyPermissions(grantResults)) {
				showMissingPermissionDialog();
			}
		}
	}

	PermissionDialog permissionDialog;

	/**
	 * 显示提示信息
	 */
	private void showMissingPermissionDialog() {
		// The positive button opens this app's settings page; the negative one closes the dialog
		// and this whole screen.
		permissionDialog = new PermissionDialog(EditDataActivity.this);
		permissionDialog.tv_title2.setText("是否允许拍照和读取手机？");
		permissionDialog.setButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startAppSettings();
				permissionDialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				permissionDialog.dismiss();
				finish();
			}
		});
		permissionDialog.show();
	}

	/**
	 * A "package:" Uri with this app's package name selects its details page in system settings.
	 */
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	/**
	 * Receives the path CreateBmpFactory resolved; a null path is dropped, and a non-null one is
	 * posted as message 2184 so the view work happens in mHandler.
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
	/**
	 * Built with no Looper argument, so it runs on the thread that created the activity, the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 2184:
					// Records the path for upload and later deletion, then shows it; an exception
					// is printed and leaves the earlier image in place.
					flag_file = true;
					String path = msg.obj.toString();
					L.e("handler中的path = ", path);
					fileList.add(path);
					iv_head.setImageDrawable(new BitmapDrawable(path));

					break;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Pending path messages are cleared so none reaches the views after the screen is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

}
