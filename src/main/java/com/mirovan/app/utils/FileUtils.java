/*
 * Saves a bitmap as picName.jpg in the picture folder and deletes single files by path.
 */
package com.mirovan.app.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 把图片以jpg保存到图片文件夹，成功返回true
     */
    public static boolean saveBitmap(Bitmap bm, String picName) {
        if (bm == null) {
            return false;
        }
        try {
            File f = new File(ImageUtils.getPicDir(), picName + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            // The result of compress says whether encoding succeeded, and it is returned after the
            // stream closes; an I/O error returns false instead.
            boolean ok = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // Only regular files are deleted; a missing path or a directory is left alone, and the
        // outcome is not reported.
        if (file.isFile()) {
            file.delete();
        }
    }
}
