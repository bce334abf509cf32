/*
 * Locates the app's picture folder under MiroVanApp.mAppDataDir, creates it when needed, and
 * builds unique JPEG names and file Uris inside it. revitionImageSize decodes an image file with a
 * power-of-two sample size, so that the decoded image is at most 1000 pixels on each side.
 */
package com.mirovan.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mirovan.app.MiroVanApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageUtils {

    public static final String PICTURE_PATH = "/Picture";

    /**
     * 图片文件夹（不存在时创建）
     */
    public static File getPicDir() {
        File dir = new File(MiroVanApp.mAppDataDir + PICTURE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 是否有摄像头
     */
    public static boolean isHasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 新的图片名字
     */
    public static String getPicName() {
        // With the dashes removed, the name is IMG_ followed by 32 hex characters and .jpg.
        return "IMG_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
    }

    /**
     * 图片文件夹中该名字的文件Uri
     */
    public static Uri getPicUri(String name) {
        return Uri.fromFile(new File(getPicDir(), name));
    }

    /**
     * 按比例缩小图片，宽高都不超过1000像素
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(path);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sampleSize = 1;
        // Example: for 2400x1800, 2400/2 = 1200 is still over 1000, so sampleSize becomes 4 and
        // the decode is about 600x450.
        while (options.outWidth / sampleSize > 1000 || options.outHeight / sampleSize > 1000) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        in = new FileInputStream(path);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
