/*
 * Sets up app-wide services when the process starts and exposes a static context and handler. The
 * instance initializer registers social platform keys while the object is built, before onCreate
 * runs. onCreate installs the crash handler, stores the context and a Handler, then configures the
 * shared HTTP client, the xUtils database, the image loader, the Bluetooth scale SDK and Umeng
 * sharing. getContext and getHandler return null until onCreate has run.
 */
package com.quatelix.ihealthkeeper.global;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.kitnew.ble.QNApiManager;
import com.kitnew.ble.QNResultCallback;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.quatelix.ihealthkeeper.dao.RsHealthDbClient;
import com.quatelix.ihealthkeeper.http.RsHealthHttpClient;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.CustomCrashHandler;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class RsApplication extends Application {
    private static Context mContext;
    private static Handler mHandler;
    private static final String DB_NAME = "iHealth.db";

    {
        // An instance initializer runs while the Application is constructed, so these keys are in
        // place before onCreate calls UMShareAPI.get.
        PlatformConfig.setWeixin(RsThirdConstant.WX_APP_ID, RsThirdConstant.WX_APP_SECRET);
        PlatformConfig.setQQZone(RsThirdConstant.QQ_APP_ID, RsThirdConstant.QQ_APP_KEY);
        PlatformConfig.setSinaWeibo(RsThirdConstant.WB_APP_KEY, RsThirdConstant.WB_APP_SECRET, "http://sns.whalecloud.com");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The crash handler is installed before any of the other setup steps run.
        CustomCrashHandler mCustomCrashHandler = CustomCrashHandler
                .getInstance();
        mCustomCrashHandler.setCustomCrashHanler(getApplicationContext());

        mContext = this;
        // Created in onCreate on the main thread, so it posts to the main looper.
        mHandler = new Handler();
        initHttpClient();
        initDbClient();
        initImageLoader();
        initBleYkb();
        initUmeng();
    }

    private void initUmeng() {
        Config.DEBUG = true;
        UMShareAPI.get(this);
    }

    private void initBleYkb() {
        // The callback is empty, so the result code of SDK setup is ignored.
        QNApiManager.getApi(this).initSDK("YOUR_BLE_APP_ID", true, new QNResultCallback() {
            @Override
            public void onCompete(int code) {
            }
        });
    }

    private void initHttpClient() {
        HttpUtils client = new HttpUtils();
        RsHealthHttpClient.setHttpClient(client);
    }

    private void initDbClient() {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(UiUtil.getContext());
        // When a database built with an older version number is opened, the listener below drops
        // the whole database instead of migrating, so local data is lost on upgrade.
        config.setDbVersion(2);
        config.setDbName(DB_NAME);
        config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                try {
                    dbUtils.dropDb();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        DbUtils client = DbUtils.create(config);
        RsHealthDbClient.setDbClient(client);
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    private void initImageLoader() {
        // By default images are cached in memory and on disk and scaled to exactly the target
        // size.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true).build();
        // Caps decoded images in memory at 480 by 800 and uses 3 loader threads below normal
        // priority. LIFO order loads the most recently requested image first. The disk cache is
        // limited to 50 * 1024 * 1024 = 52428800 bytes and 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache()).memoryCacheSize(1048576)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
}
