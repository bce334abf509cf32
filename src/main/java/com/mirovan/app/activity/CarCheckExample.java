/*
 * Shows a sample of the document to photograph, lets the user supply it from the gallery or the
 * camera, and hands the chosen file path back to the caller. The check_type extra picks the sample
 * image. Each button first asks for camera and storage permissions and opens its source only when
 * none is missing. A gallery pick is resolved by CreateBmpFactory into pathListener and posted to
 * mHandler as message 2184, while a camera shot is read back through tempFileName. Both routes end
 * in setResult(RESULT_OK) with a "path" extra, followed by finish().
 */
package com.mirovan.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.R;
import com.mirovan.app.dialog.PermissionDialog;
import com.mirovan.app.utils.CreateBmpFactory;
import com.mirovan.app.utils.ImageUtils;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 行驶证实例页面
 */

public class CarCheckExample extends Activity implements View.OnClickListener,ActivityCompat.OnRequestPermissionsResultCallback{
    private CreateBmpFactory bmpFactory;
    PermissionDialog permissionDialog;
    /**
     * Both permission requests use this one code, so onRequestPermissionsResult cannot tell
     * whether the gallery or the camera button started it.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    private ImageView tv_close;//关闭
    private ImageView iv_example;//示例图片
    private ImageView iv_finish;//关闭
    private TextView tv_take_photo;//拍照
    private TextView tv_gallery;//相册
    String tempFileName = null;//拍照存储图片
    protected String[] needPermissions_camera = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Holds the same three permissions as needPermissions_camera, so a gallery tap also asks for
     * the camera.
     */
    protected  String[] needPermissions_storge = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_example);
        if (savedInstanceState != null) {
            // Restores the name saved in onSaveInstanceState, so a camera result that arrives
            // after the page was recreated still finds its file.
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
    private void initView(){
        bmpFactory = new CreateBmpFactory(this);
        tv_gallery = (TextView)findViewById(R.id.tv_gallery);
        tv_take_photo = (TextView)findViewById(R.id.tv_take_photo);
        tv_gallery.setOnClickListener(this);
        tv_take_photo.setOnClickListener(this);
        tv_close = (ImageView)findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        iv_example = (ImageView)findViewById(R.id.iv_example);
        Intent intent = getIntent();
       // Only "driver" and "driving" set a sample; any other or absent check_type leaves
       // iv_example without a background.
       if("driver".equals(intent.getStringExtra("check_type"))){
           iv_example.setBackgroundResource(R.mipmap.check_driver_bg);
       }else if("driving".equals(intent.getStringExtra("check_type")) ){
           iv_example.setBackgroundResource(R.mipmap.check_driving_bg);
       }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_gallery:
                // Each source starts only after its permission check passes; a tap while anything
                // is missing just raises the system request.
                checkPermissions_storge(needPermissions_storge);
                break;
            case R.id.tv_take_photo:
                checkPermissions_camera(needPermissions_camera);
                break;
            case R.id.tv_close:
                finish();
                break;
            case R.id.iv_finish:
                finish();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // 321 is the code handed to OpenGallery below, and the URI is turned into a path
            // through pathListener.
            case 321:// 相册返回
                if (data != null && data.getData() != null) {
                    L.e("相册图片路径data = ", data.getData().toString());
                    bmpFactory.getPathFromUri(this, data.getData(),
                            pathListener);
                }
                break;
            case 2:
                try {
                    // The photo's path is rebuilt from tempFileName, which was set just before the
                    // camera launched, because with EXTRA_OUTPUT the image is written to that URI
                    // rather than returned in data; a cancelled shot leaves this page open.
                    if (resultCode == RESULT_OK) {
                        String path = ImageUtils.getPicUri(tempFileName).getPath();
                        L.e("摄像头图片路径data = ", path);
                        // The target class only labels the intent; setResult carries its "path"
                        // extra back to the caller's onActivityResult.
                        Intent intent = new Intent(CarCheckExample.this, CarCheck.class);
                        intent.putExtra("path", path);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    private CreateBmpFactory.OnFilishedListener pathListener = new CreateBmpFactory.OnFilishedListener() {

        @Override
        public void onFilish(String path) {
            // A null path is dropped, and the page stays open.
            if (path != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = path;
                msg.what = 2184;// 相册图片路径已取得
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Bound to the main thread's Looper because it is built as a field; setting the result and
     * finishing both happen here, once per delivered path.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2184:
                        try {
                            String path = msg.obj.toString();
                            L.e("handler中的path = ", path);
                            Intent intent = new Intent(CarCheckExample.this, CarCheck.class);
                            intent.putExtra("path", path);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 相册需要动态特权登记
     */
    //1、检查权限
    private void checkPermissions_storge(String... permissions) {

        // Missing permissions come back as a list; a non-empty list raises the system dialog and
        // returns, so the gallery opens only on a later tap once all are granted.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
            return;
        }
        //权限全部通过
        bmpFactory.OpenGallery(321);

    }
    /**
     * 相机需要动态特权登记
     */
    //1、检查权限
    private void checkPermissions_camera(String... permissions) {

        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
            return;
        }
        //权限全部通过
        // 拍照
        if (ImageUtils.isHasCamera(getApplicationContext())) {
            // A fresh file name is made for each shot and kept in tempFileName, which
            // onActivityResult and onSaveInstanceState both read.
            tempFileName = ImageUtils.getPicName();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this URI; the same name later yields the same
            // path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.getPicUri(tempFileName));
            startActivityForResult(intent, 2);
        } else {
            T.showShort(getApplicationContext(), "相机出问题！");
        }
    }
    //2、返回没有通过的权限
    //该项目需要相机、读写存储权限
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission counts as missing if it is not granted or if the system says a
            // rationale should be shown; for example, with only CAMERA denied the list is
            // [CAMERA], and only that one is requested.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }
    //3、验证所有的权限是否通过
    private boolean verifyPermissions(int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, passes as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    //4、权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.e("requestCode = ",requestCode+"");
        if (requestCode == PERMISSON_REQUESTCODE) {
            // Any denial opens the settings dialog; when all are granted, only a toast appears and
            // neither source opens, so the user must tap the button again.
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
            } else {
                T.showShort(CarCheckExample.this, "请打开拍照和读取手机权限！");
            }
        }
    }
    //5、提示权限未开启的dialog
    private void showMissingPermissionDialog() {
        // The first listener opens this app's settings and dismisses the dialog; the second
        // dismisses it and finishes without setResult, so the caller gets RESULT_CANCELED.
        permissionDialog = new PermissionDialog(this);
        permissionDialog.tv_title2.setText("是否允许拍照和读取相册？");
        permissionDialog.setButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //前往设置界面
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
    //6、前往设置界面
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // "package:" followed by the package name points the settings screen at this app's own
        // details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
