/*
 * Sets the app up once at launch and then serves as a shared helper for data paths, image loading,
 * package info, network state, vibration and audio. onCreate stores the instance for getInstance,
 * picks the data directory, starts crash reporting, builds two display option sets, configures the
 * global ImageLoader and grabs the Vibrator. The path getters and vibrate methods read state set
 * there, so they give null-based results or fail if called before onCreate has run.
 */
package com.mirovan.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;

import com.mirovan.app.utils.CommonUtil;
import com.mirovan.app.utils.Preference;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Application入口类
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
@ReportsCrashes(
        formUri = "http://203.0.113.8:8080/api/appLog", // 将错误日志发送到该URL地址
        formKey = "",
        mode = ReportingInteractionMode.SILENT
)
public class MiroVanApp extends Application {

    public static String APP_FILE_PATH = "/car";
    public static String APP_UPDATE_PATH = "/APP";
    public static String APK_FILE = "/车米得.apk";
    public static String AUDIO_PATH = "/Audio";
    public static String AUDIO_FILE = "/hjptneworderp3";
    /**
     * Static and only assigned by initAppDataDir, so it stays null until the Application has been
     * created.
     */
    public static String mAppDataDir;

    public static Uri uris;
    // 图片显示属性设置
    public static DisplayImageOptions options;
    public static DisplayImageOptions options_head;

    public static boolean message_flag = false;
    public static List<String> message = new ArrayList<String>();



    private static final String WIFI_SLEEP_POLICY = "WIFI_SLEEP_POLICY";

    private static MiroVanApp appContext = null;

    File updateFile;
    File audioFile;

    Vibrator vib;

    /**
     * Android vibration patterns alternate off and on durations in milliseconds, so this starts at
     * once and gives three one-second pulses with 200 ms gaps.
     */
    public long[] pattern = new long[]{0, 1000, 200, 1000, 200, 1000};

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        initAppDataDir();

        // ACRA初始化
        ACRA.init(this);

        // 显示图片的配置
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.no_img)
                .showImageOnFail(R.mipmap.no_img).showImageOnLoading(R.mipmap.no_img)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565) // 图片显示效果
                .build();

        options_head = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.head_icon)
                .showImageOnFail(R.mipmap.head_icon).showImageOnLoading(R.mipmap.head_icon)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565) // 图片显示效果
                .build();

        initImageLoader(this); // 图片库的参数设置

        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Written on every launch, overwriting whatever value another part of the app may have
        // stored under "update".
        Preference.saveStringPreferences(this, "update", "true");
    }

    /**
     * 单例模式中获取唯一的AppContext实例
     */
    public static MiroVanApp getInstance() {
        // Before onCreate has stored the instance, each call builds a fresh, unstored MiroVanApp,
        // so two early callers get different objects.
        return appContext != null ? appContext : new MiroVanApp();
    }

    /**
     * 检测网络是否连接
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected here.
        return ni != null && ni.isConnectedOrConnecting();
    }

    private void initAppDataDir() {
        // Which branch runs depends only on CommonUtil.hasSDCard; the external branch gives the
        // external storage root plus "/car".
        if (CommonUtil.hasSDCard()) {
            mAppDataDir = Environment.getExternalStorageDirectory().getPath() + APP_FILE_PATH;
        } else {
            // Without external storage, the app's own files folder is used, as ".../files/car".
            mAppDataDir = getFilesDir().getPath() + APP_FILE_PATH;
        }
        // These only build File objects for the update and audio folders; nothing here creates the
        // directories on disk.
        updateFile = new File(mAppDataDir + APP_UPDATE_PATH);
        audioFile = new File(mAppDataDir + AUDIO_PATH);
    }

    /**
     * 初始化图片加载工具
     */
    private void initImageLoader(Context context) {

        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "car/picture");
        DiskCache diskCache = null; // null: the builder's own cache, with the same limits
        try {
            // Caps the picture cache at 50 MB and 100 files, named by hash code; if the
            // constructor throws, diskCache stays null and is passed on as null.
            diskCache = new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // These defaults apply only to loads that pass no options of their own; unlike options and
        // options_head, they keep decoded images out of memory.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(50)).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(false) // 加载的图片不缓存在内存
                .build();

        // Decodes for memory at most 480x800, uses three lower-priority threads and a 2 MB
        // weak-reference memory cache, serves the newest request first (LIFO), and times downloads
        // out after 5 s to connect and 30 s to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800) // default = device screen
                // dimensions
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(diskCache) // 自定义缓存路径
                .diskCacheFileCount(100)
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .defaultDisplayImageOptions(defaultOptions).build();

        ImageLoader.getInstance().init(config); // 全局初始化此配置

    }

    public String getUpdateFilePath() {
        return mAppDataDir + APP_UPDATE_PATH;
    }

    /**
     * Joins the data dir, "/APP" and APK_FILE, so it always sits inside the folder returned by
     * getUpdateFilePath.
     */
    public String getApkFile() {
        return mAppDataDir + APP_UPDATE_PATH + APK_FILE;
    }

    public String getAudioFile() {
        return mAppDataDir + AUDIO_PATH + AUDIO_FILE;
    }

    /**
     * Points to the same folder as getUpdateFilePath, but is fixed when the Application is
     * created.
     */
    public File getUpdateApkFile() {
        return updateFile;
    }

    /**
     * 获取PackageInfo
     *
     * @return PackageInfo
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // On lookup failure an empty PackageInfo is returned, so getVersionName then yields null
        // and getVersionCode yields "0".
        return pi != null ? pi : new PackageInfo();
    }

    /**
     * 获取App版本名
     */
    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * 获取App版本号
     */
    public String getVersionCode() {
        return String.valueOf(getPackageInfo().versionCode);
    }

    public void vibrate(long milliseconds) {
        // vib is set in onCreate, so this relies on the Application having been created.
        vib.vibrate(milliseconds);
    }

    /**
     * 设置自定义的震动规则
     *
     * @param pattern       震动规则
     * @param isRepeat      是否重复震动<pre>
     *                      不重复:  -1
     *                      重复,从下标开始:  1
     *                      </pre>
     */
    public void vibrate(long[] pattern, boolean isRepeat) {
        // With repeat on, the vibration loops until cancelled, restarting at index 1, so the
        // leading entry of the pattern is only used on the first pass.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }

    public void playAudio(String audioFile) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFile);
            // prepare is synchronous, so the calling thread waits until the file is ready to play.
            mediaPlayer.prepare();
            // 播放完成后释放
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Frees the player once playback finishes, because no other reference to it is
                    // kept.
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException from setDataSource or prepare, the player is released here, since
            // the completion listener will never fire.
            mediaPlayer.release();
        }
    }

}
