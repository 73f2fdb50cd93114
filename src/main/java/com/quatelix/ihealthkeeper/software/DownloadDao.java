/*
 * Keeps download records in a local SQLite database through xUtils DbUtils and tells observers of
 * DOWNLOAD_URI when records change. The static block opens the database and makes sure the
 * DownloadInfo table exists before any method runs, so the first use of the class needs the
 * application context from UiUtil. Every method is synchronized on the class, so database calls
 * from several threads run one at a time. Database errors are printed and swallowed: finders then
 * return null, and writes neither happen nor notify.
 */
package com.quatelix.ihealthkeeper.software;

import android.net.Uri;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.List;

public class DownloadDao {

    private static DbUtils mDbUtils;
    private static final String DOWNLOAD_OBSERVER = "content://com.quatelix.ihealthkeeper/download";

    public static final Uri DOWNLOAD_URI = Uri.parse(DOWNLOAD_OBSERVER);

    static {
        if (mDbUtils == null) {
            DbUtils.DaoConfig config = new DbUtils.DaoConfig(UiUtil.getContext());
            // A change of this version runs the upgrade listener below, which drops the download
            // table, so stored records do not survive it.
            config.setDbVersion(2);

            config.setDbName("Step.db");

            config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                    try {
                        db.dropTable(DownloadInfo.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
            mDbUtils = DbUtils.create(config);
        }

        try {
            mDbUtils.createTableIfNotExist(DownloadInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks a record up by its app_id primary key, returning null when it is absent or on error.
     */
    public static synchronized DownloadInfo get(String appId) {
        try {
            return mDbUtils.findById(DownloadInfo.class, appId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first record with this package name, or null.
     */
    public static synchronized DownloadInfo findByPkg(String pkgName) {
        try {
            return mDbUtils.findFirst(Selector.from(DownloadInfo.class).where("pkgName", "=", pkgName));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized void save(DownloadInfo downloadInfo) {
        try {
            mDbUtils.save(downloadInfo);
            // save, delete and deleteById notify on every successful call.
            UiUtil.getContext().getContentResolver().notifyChange(DOWNLOAD_URI, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void update(DownloadInfo downloadInfo) {
        try {
            mDbUtils.update(downloadInfo);
            // Only a record at 0 bytes or at its full size notifies, e.g. with appSize 1000 an
            // update at 500 is written but no observer hears of it.
            if (downloadInfo.currentSize == 0 || downloadInfo.currentSize == downloadInfo.appSize) {
                UiUtil.getContext().getContentResolver().notifyChange(DOWNLOAD_URI, null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void delete(DownloadInfo downloadInfo) {
        try {
            mDbUtils.delete(downloadInfo);
            UiUtil.getContext().getContentResolver().notifyChange(DOWNLOAD_URI, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void deleteById(String appId) {
        try {
            mDbUtils.deleteById(DownloadInfo.class, appId);
            UiUtil.getContext().getContentResolver().notifyChange(DOWNLOAD_URI, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static synchronized List<DownloadInfo> findAll() {
        try {
            return mDbUtils.findAll(DownloadInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param status 需传入5个状态
     * @return list of downloadInfos
     */
    public static synchronized List<DownloadInfo> findAllConditionStatus(int... status) {
        // The first five values are joined with OR; values past the fifth are ignored, and fewer
        // than five throw ArrayIndexOutOfBoundsException, which the DbException catch does not
        // take.
        try {
            return mDbUtils.findAll(Selector.from(DownloadInfo.class)
                    .where("downloadState", "=", status[0])
                    .or("downloadState", "=", status[1])
                    .or("downloadState", "=", status[2])
                    .or("downloadState", "=", status[3])
                    .or("downloadState", "=", status[4]));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized void deleteAllConditionStatus(int... status) {
        try {
            // Called while already holding the class lock, which Java lets the same thread take
            // again.
            List<DownloadInfo> downloadInfoList = findAllConditionStatus(status);
            if (downloadInfoList == null) {
                return;
            }
            // Rows are deleted one by one with no notifyChange, unlike delete; a failure partway
            // leaves the earlier rows gone.
            for (DownloadInfo downloadInfo : downloadInfoList) {
                mDbUtils.delete(downloadInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
