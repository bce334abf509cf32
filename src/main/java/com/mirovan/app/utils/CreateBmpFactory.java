/*
 * Starts the gallery picker from the given Activity and turns the Uri it returns into a file path.
 * The requestCode passed to OpenGallery is what that Activity's onActivityResult receives, and
 * getPathFromUri can then resolve the returned Uri.
 */
package com.mirovan.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从相册选取图片
 */
public class CreateBmpFactory {

    private Activity mActivity;

    public CreateBmpFactory(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 打开相册
     */
    public void OpenGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 由Uri取得图片路径，交给listener
     */
    public static void getPathFromUri(Activity activity, Uri uri, OnFilishedListener listener) {
        String path = null;
        // A file Uri gives its path directly, and a content Uri is looked up in the MediaStore
        // DATA column. Any other scheme, a null cursor or an empty cursor leaves the path null.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }
        // The listener runs synchronously on the caller's thread, even when the path is null.
        listener.onFilish(path);
    }

    public interface OnFilishedListener {
        void onFilish(String path);
    }
}
