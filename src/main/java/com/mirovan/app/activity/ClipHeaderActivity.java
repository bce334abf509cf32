/*
 * Takes an image Uri from the Intent data and an edge length from the side_length extra (default
 * 200), then decodes a downsampled bitmap to preview. On confirm it crops the centre square,
 * scales it to side x side and returns the saved file as the result Uri. If loading fails it shows
 * a toast and finishes without a result; if saving fails it shows a toast and keeps the screen
 * open for another try.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.R;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.BitmapUtils;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.T;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪：取图片中间最大的正方形，缩放为 side_length x side_length，保存为 JPEG 并返回其 Uri
 */
public class ClipHeaderActivity extends Activity {

    private ImageView iv_clip;
    private TextView tv_cancel;
    private TextView tv_sure;
    private Bitmap bitmap;
    /**
     * Target edge length in pixels. It also limits how far loadBitmap may downsample.
     */
    private int side;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_header);
        AppManager.getAppManager().addActivity(this);
        side = getIntent().getIntExtra("side_length", 200);
        iv_clip = (ImageView) findViewById(R.id.iv_clip);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_sure = (TextView) findViewById(R.id.tv_sure);

        try {
            bitmap = loadBitmap(getIntent().getData());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Covers both an IOException above and a stream that BitmapFactory could not decode.
        if (bitmap == null) {
            T.showShort(this, "图片读取失败！");
            finish();
            return;
        }
        iv_clip.setImageBitmap(bitmap);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // RESULT_OK carries a file Uri built from the path that BitmapUtils returns.
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(clipAndSave()))));
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    L.e("ClipHeaderActivity", "保存失败: " + e);
                    T.showShort(ClipHeaderActivity.this, "图片保存失败！");
                }
            }
        });
    }

    private InputStream open(Uri uri) throws IOException {
        // A Uri with no scheme is treated as a plain filesystem path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return getContentResolver().openInputStream(uri);
    }

    /** 读取图片，过大时按 2 的倍数缩小，短边不小于 side 的两倍 */
    private Bitmap loadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        InputStream in = open(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int min = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // For a 4000x3000 image and side 200: 3000/2=1500 and 3000/4=750 are at least 400, but
        // 3000/8=375 is not. inSampleSize ends at 4, and the decoded bitmap is about 1000x750. If
        // the bounds could not be read, min is not positive and the loop does not run.
        while (min / (options.inSampleSize * 2) >= side * 2) {
            options.inSampleSize *= 2;
        }
        // The stream is opened again below because the first decode used it up.
        options.inJustDecodeBounds = false;
        in = open(uri);
        Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bmp;
    }

    private String clipAndSave() throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int size = Math.min(w, h);
        // For 1000x750 the square is 750x750 and starts at x=125, y=0.
        Bitmap square = Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
        return BitmapUtils.saveBitmap(Bitmap.createScaledBitmap(square, side, side, true));
    }
}
