/*
 * Runs the first owner-verification screen: it collects the owner's name, ID number and a licence
 * photo, and moves on to CarCheckSecond only when all three are present. Tapping add-picture opens
 * CarCheckExample with request code 3, and the path it returns goes through pathListener, which
 * posts it to mHandler as message 2184. The handler stores the path on the CarCheckBean singleton,
 * scales the image with ImageUtils, saves it through FileUtils and shows it in iv_pic. The name
 * and ID number are written to the same singleton just before the next screen starts.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovan.app.R;
import com.mirovan.app.model.CarCheckBean;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.CreateBmpFactory;
import com.mirovan.app.utils.FileUtils;
import com.mirovan.app.utils.ImageUtils;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.T;

import java.io.IOException;

/**
 * 车主认证第一步，上传行驶证
 */
public class CarCheck extends Activity implements View.OnClickListener{
    private CreateBmpFactory bmpFactory;
    private Intent intent;
    private TextView tv_title;
    private ImageView iv_back;//返回
    private EditText et_car_master;//车主姓名
    private EditText et_id_card;//身份证号码
    private TextView tv_next;//下一步
    private TextView tv_add_pic;//添加图片
    private ImageView iv_pic;//显示行驶证图片
    String tempFileName = null;//拍照存储图片
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check);
        initView();
        AppManager.getAppManager().addActivity(this);
    }
    private void initView(){
        bmpFactory = new CreateBmpFactory(this);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("车主认证");
        iv_back = (ImageView)findViewById(R.id.iv_back);
        et_car_master = (EditText)findViewById(R.id.et_car_master);
        et_id_card = (EditText)findViewById(R.id.et_id_card);
        tv_next = (TextView)findViewById(R.id.tv_next);
        tv_add_pic = (TextView)findViewById(R.id.tv_add_pic);
        iv_back.setOnClickListener(this);
        tv_add_pic.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_pic = (ImageView)findViewById(R.id.iv_pic);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // The checks run in order and stop at the first failure, so only one toast
                // appears; an empty name is reported even when the ID is also empty.
                if(TextUtils.isEmpty(et_car_master.getText().toString())){
                    Toast.makeText(this,"请输入车主姓名！",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(et_id_card.getText().toString())){
                    Toast.makeText(this,"请输入身份证号码!",Toast.LENGTH_SHORT).show();
                }else if(et_id_card.getText().toString().length()<18){
                    Toast.makeText(this,"请输入正确的身份证号!",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(CarCheckBean.getInstance().getPath_driver_license())){
                    Toast.makeText(this,"请选择图片！",Toast.LENGTH_SHORT).show();
                }else {
                    // Name and ID reach the shared singleton only here, after every check has
                    // passed.
                    CarCheckBean.getInstance().setCar_master_name(et_car_master.getText().toString());
                    CarCheckBean.getInstance().setId_card_num(et_id_card.getText().toString());
                    intent = new Intent(CarCheck.this,CarCheckSecond.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_add_pic:// 添加图片：示例页面选取驾驶证照片
                intent = new Intent(CarCheck.this, CarCheckExample.class);
                intent.putExtra("check_type", "driver");
                startActivityForResult(intent, 3);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Passes a resolved path to mHandler instead of using it directly, so the bitmap work and the
     * iv_pic update run in handleMessage on the handler's thread; a null path is dropped and
     * nothing changes.
     */
    private CreateBmpFactory.OnFilishedListener pathListener = new CreateBmpFactory.OnFilishedListener() {

        @Override
        public void onFilish(String path) {
            if (path != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = path;
                msg.what = 2184;// 相册图片路径已取得
                mHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 321:// 相册图片
                if (data != null && data.getData() != null) {
                    L.e("图片路径data = ", data.getData().toString());
                    bmpFactory.getPathFromUri(this, data.getData(),
                            pathListener);
                }
                break;
            case 3:// 示例页面返回的图片路径
                if (resultCode == RESULT_OK) {
                    // The listener is reused so that a path from the example page takes the same
                    // handler route as a gallery pick; any result other than RESULT_OK leaves the
                    // current picture as it was.
                    pathListener.onFilish(data.getStringExtra("path"));
                }
                break;
            case 2:// 摄像头图片
                try {
                    if (resultCode == RESULT_OK) {
                        String path = ImageUtils.getPicUri(tempFileName).getPath();
                        L.e("摄像头图片路径data = ", path);
                        // The path is stored before decoding, so the next step accepts it even if
                        // the save below fails.
                        CarCheckBean.getInstance().setPath_driver_license(path);
                        Bitmap bitmap = ImageUtils.revitionImageSize(path);
                        // The saved name is the text between the last "/" and the last ".":
                        // "/sdcard/DCIM/IMG_20.jpg" gives "IMG_20".
                        String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                        // The bitmap is shown only when saveBitmap reports success; on false or an
                        // IOException, the view keeps its old image and a toast asks for another
                        // picture.
                        if (FileUtils.saveBitmap(bitmap, newStr)) {
                            iv_pic.setImageBitmap(bitmap);
                        } else {
                            T.showShort(this,"图片格式错误或尺寸太大，请重新选择其他图片");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    T.showShort(this,"图片格式错误或尺寸太大，请重新选择其他图片");
                }
                break;

            default:
                break;
        }
    }

    /**
     * The handler is created in a field initializer, so the no-argument Handler binds to the
     * Looper of the thread building the activity, the main thread, where touching iv_pic is
     * allowed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2184:
                    try {
                        String path = msg.obj.toString();
                        L.e("handler中的path = ", path);
                        CarCheckBean.getInstance().setPath_driver_license(path);
                        Bitmap bitmap = ImageUtils.revitionImageSize(path);
                        // A gallery name may have no "." at all, so only a last extension is cut.
                        String newStr = path.substring(path.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "");
                        // For example, "/x/photo.v2.png" gives "photo.v2" and "/x/scan" gives
                        // "scan"; the image is shown only after a successful save.
                        if (FileUtils.saveBitmap(bitmap, newStr)) {
                            iv_pic.setImageBitmap(bitmap);
                        } else {
                            T.showShort(getApplicationContext(),"图片格式错误或尺寸太大，请重新选择其他图片");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        T.showShort(getApplicationContext(),"图片格式错误或尺寸太大，请重新选择其他图片");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
