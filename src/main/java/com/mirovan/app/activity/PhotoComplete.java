/*
 * Lets the user confirm or retake a check-in photo for a task, then uploads it with the task and
 * location data passed in by Intent. fileList collects every photo path in order: the one from the
 * Intent first, then each camera retake, and the upload always uses the last. On a "200" reply
 * every collected photo and the compressed copy are deleted and MyTaskDetailActivity opens.
 * tempFileName links the camera launch in onClick to onActivityResult and is saved across
 * recreation.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.R;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.BitmapUtils;
import com.mirovan.app.utils.FileUtils;
import com.mirovan.app.utils.ImageUtils;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 拍照
 */

public class PhotoComplete extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Used as the camera request code in both startActivityForResult and onActivityResult.
	 */
	protected static final int UPLOAD_FILE_DONE = 2;
	protected static final int TO_UPLOAD_FILE = 1;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	private ImageView iv_example;
	private TextView tv_again;
	private TextView tv_ok;
	/**
	 * Set just before the camera starts and read when its result arrives.
	 */
	String tempFileName = null;
	String path_one = null;
	String path_two = null;
	String taskId = null;
	String iswiftNumber = null;
	String locLong = null;
	String locLat = null;
	MainHttp http = new MainHttp();
	/**
	 * Paths are only appended, never removed, until a successful upload deletes all of them.
	 */
	List<String> fileList = new ArrayList<String>();
	private LoadDialog lodingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_complete);
		AppManager.getAppManager().addActivity(this);
		// Restores the pending camera file name when the activity is recreated.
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
		Intent intent = getIntent();

		iv_example = (ImageView) findViewById(R.id.iv_example);
		tv_again = (TextView) findViewById(R.id.tv_again);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_again.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		path_one = intent.getStringExtra("path");
		taskId = intent.getStringExtra("taskId");
		locLong = intent.getStringExtra("locLong");
		locLat = intent.getStringExtra("locLat");
		iswiftNumber = intent.getStringExtra("iswiftNumber");
		L.e("path", path_one + "");
		// With no path, fileList stays empty and pressing tv_ok shows a message instead of
		// uploading.
		if (!TextUtils.isEmpty(path_one)) {
			try {
				// The path is added before decoding, so it stays in fileList even if the preview
				// fails.
				fileList.add(path_one);
				Bitmap bitmap = BitmapUtils.compressBitmap(path_one, 1024);
				iv_example.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			T.showShort(PhotoComplete.this, "暂无照片！");
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("拍照");
		tv_title.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_again:
			if (ImageUtils.isHasCamera(getApplicationContext())) {
				// The name is stored before launch so onActivityResult can rebuild the same Uri
				// through getPicUri.
				tempFileName = ImageUtils.getPicName(); // 获取图片名字

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);// 获取拍照intent
				// 初始化拍照后 图片保存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						ImageUtils.getPicUri(tempFileName));
				this.startActivityForResult(intent, UPLOAD_FILE_DONE);

			} else {
				T.showShort(getApplicationContext(), "相机出问题！");
			}
			break;
		case R.id.tv_ok:
			// Disabled to block a second upload; the callbacks and both error branches below
			// enable it again.
			tv_ok.setEnabled(false);
			lodingDialog = new LoadDialog(PhotoComplete.this);
			// Not cancelable, and the close button does nothing, so the dialog stays until a
			// callback closes it.
			lodingDialog.setCancelable(false);
			lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 上传中不允许关闭
				}
			});
			lodingDialog.show();
			if (fileList.size() > 0) {
				try {
					// Uploads a compressed, newly saved copy of the latest photo. For example,
					// with fileList [intent photo, retake] only the retake is sent.
					path_two = BitmapUtils.saveBitmap(BitmapUtils
							.compressBitmap(fileList.get(fileList.size() - 1),
									1024));
					http.punckClock(path_two,
							Preference.getStringPreferences(this, "token", ""),
							Preference.getStringPreferences(this, "phone", ""),
							taskId, "0", locLong, locLat,iswiftNumber,
							new ResponseHandler() {

								@Override
								public void onSuccess(String data) {
									tv_ok.setEnabled(true);
									try {
										// The code is compared as a string; optString turns a
										// numeric 200 into "200".
										if (new JSONObject(data).optString(
												"code").equals("200")) {

											// Deletes every collected photo and the compressed
											// copy before leaving the screen.
											for (int i = 0; i < fileList
													.size(); i++) {
												FileUtils.deleteFile(fileList
														.get(i));
											}
											FileUtils.deleteFile(path_two);
											lodingDialog.stopDialog();
											Intent intent = new Intent(
													PhotoComplete.this,
													MyTaskDetailActivity.class);
											intent.putExtra("taskId", taskId);
											intent.putExtra("swiftNumber",
													iswiftNumber);
											startActivity(intent);
											finish();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(String error) {
									lodingDialog.stopDialog();
									tv_ok.setEnabled(true);
									// Each error string maps to its own toast, and 4001 and 4002
									// also route to LoginActivity.
									if (error.equals("400")) {
										T.showShort(PhotoComplete.this,
												"今天已打卡！");
									} else if (error.equals("401")) {
										T.showShort(PhotoComplete.this,
												"任务已结束！");
									} else if (error.equals("500")) {
										T.showShort(PhotoComplete.this, "打卡失败！");
									} else if (error.equals("4001")) {
										T.showShort(PhotoComplete.this,
												"登录已失效");
										Intent intent = new Intent(
												PhotoComplete.this,
												LoginActivity.class);
										startActivity(intent);
										finish();
									} else if (error.equals("4002")) {
										T.showShort(PhotoComplete.this, "请先登录");
										Intent intent = new Intent(
												PhotoComplete.this,
												LoginActivity.class);
										startActivity(intent);
										finish();
									}
								}
							});

				} catch (Exception e) {
					// No request was made, so the dialog is closed and tv_ok enabled again here.
					e.printStackTrace();
					lodingDialog.stopDialog();
					tv_ok.setEnabled(true);
					T.showShort(PhotoComplete.this, "打卡失败！");
				}
			} else {
				// Stopped so the dialog does not stay up with no request made, and tv_ok enabled
				// again for a photo taken with the retake button.
				lodingDialog.stopDialog();
				tv_ok.setEnabled(true);
				T.showShort(PhotoComplete.this, "暂无图片！");
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UPLOAD_FILE_DONE: // 拍照

			// A cancelled capture leaves fileList and the preview unchanged.
			if (resultCode == RESULT_OK) {
				try {
					// The path is rebuilt from tempFileName rather than read from the result
					// Intent, because the camera wrote to the Uri given in EXTRA_OUTPUT.
					String path = ImageUtils.getPicUri(tempFileName).getPath();

					if (!TextUtils.isEmpty(path)) {
						fileList.add(path);
						L.e("摄像头图片路径data = ", path);
						Bitmap bitmap = BitmapUtils
								.compressBitmap(path, 1024);
						iv_example.setImageBitmap(bitmap);
					} else {
						T.showShort(PhotoComplete.this, "暂无照片！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		}
	}

}
