/*
 * Downloads the APK at the given URL to the path from MiroVanApp.getApkFile, then starts the
 * system package installer on that file. The download runs synchronously on the calling thread. An
 * I/O failure at any step is logged and returns before the installer starts.
 */
package com.mirovan.app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：用户确认后在后台线程调用，下载新版APK并打开安装界面
 */
public class UpdateChecker {

    public void showDialog(Context context, String log, String url) {
        L.e("update", log + " " + url);
        File file = new File(MiroVanApp.getInstance().getApkFile());
        try {
            // The parent folder is created first, because FileOutputStream cannot create missing
            // directories.
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            L.e("update", "下载失败: " + e);
            return;
        }

        // 打开安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the given context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
