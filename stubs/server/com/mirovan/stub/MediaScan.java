/*
 * Stand-in for the device's media store (test sources, not app code). When an app built for an API below 30 hands
 * the camera a file Uri (MediaStore.EXTRA_OUTPUT), the platform asks the media store ("media", call "scan_file")
 * for the file's address; Robolectric has no media store. This one answers with the file's own Uri, so the camera
 * intent keeps the output path the app chose. Register it with Robolectric.setupContentProvider(MediaScan.class, "media").
 */
package com.mirovan.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaScan extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
