/*
 * Shrinks images for upload by downsampling and lowering JPEG quality, and saves bitmaps as JPEG
 * under random names in the picture folder.
 */
package com.mirovan.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 缩小并压缩图片，使其jpg大小不超过size KB
     */
    public static Bitmap compressBitmap(String path, int size) throws IOException {
        // The image is first downsampled so neither side exceeds 1000 px; the quality then drops
        // in steps of 10.
        Bitmap bitmap = ImageUtils.revitionImageSize(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Example with size 200: a 350 KB encoding at quality 100 is retried at 90, 80 and so on.
        // The loop stops at quality 10 even if the result is still too large. Integer division
        // treats 200.9 KB as 200, so that size passes.
        while (baos.toByteArray().length / 1024 > size && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 把图片以jpg保存到图片文件夹，返回文件路径
     */
    public static String saveBitmap(Bitmap bitmap) throws IOException {
        // getPicName creates a fresh random name on each call, so a save does not reuse an earlier
        // file name.
        File f = new File(ImageUtils.getPicDir(), ImageUtils.getPicName());
        FileOutputStream out = new FileOutputStream(f);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.flush();
        out.close();
        return f.getPath();
    }
}
