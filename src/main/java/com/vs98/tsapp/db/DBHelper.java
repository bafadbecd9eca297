/*
 * Lazily builds one shared DbUtils handle for the app's main database. The handle is created once
 * under a class lock with a double null check, and later calls return the same object whatever
 * Context they pass. The version is set to 6 with an upgrade listener that DbUtils calls for older
 * databases; that listener migrates the DevItem table and adds two columns to the Pcture table.
 * After creation, the device, video, WLAN-account and custom-message tables are ensured and
 * transactions are allowed.
 */
package com.vs98.tsapp.db;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.WlanAccountBean;
import com.vs98.tsapp.bean.custom_content;

import java.io.File;

public class DBHelper {

    private static String DBdir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "tsapp" + File.separator + "xutils" + File.separator;
    /**
     * This stays null until the first getInstance call creates it, and is then reused for the life
     * of the process.
     */
    private static DbUtils db;

    public static DbUtils getInstance(Context context) {
        if (db == null) {
            synchronized (DBHelper.class) {
                if (db == null) {

                    DbUtils.DaoConfig conf = new DbUtils.DaoConfig(context);
                    // Raising this number is what makes DbUtils call onUpgrade on existing
                    // installs, and the listener acts only on versions below 6.
                    conf.setDbVersion(6);//直接升级
                    conf.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

                            // Each of the three steps has its own try block. If one statement
                            // fails, for example because a column already exists, the error is
                            // printed and the next step still runs.
                            if (oldVersion < 6) {
                                try {

                                    // The DevItem table name is the full class name with dots
                                    // turned into underscores. The old table is dropped, the
                                    // current table is renamed to tbDevItem, a fresh table with
                                    // the current columns is created, and the rows are copied
                                    // back.
                                    db.execNonQuery("DROP TABLE IF EXISTS tbDevItem;"); //删除旧表
                                    //把当前表重命名为 tbDevItem
                                    db.execNonQuery("ALTER table " + DevItem.class.getName().replace(".", "_") + " RENAME TO tbDevItem;");
                                    db.createTableIfNotExist(DevItem.class);
                                    //把旧表数据复制到新表
                                    db.execNonQuery("INSERT INTO " + DevItem.class.getName().replace(".", "_") + " (devID, devName, user, pass, time) " +
                                            "select devID, devName, user, pass, " + System.currentTimeMillis() + " FROM tbDevItem");


                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.execNonQuery("ALTER TABLE " + Pcture.class.getName().replace(".", "_") + " ADD COLUMN date int DEFAULT 0;");
                                    // The date column holds whole days since the epoch. For
                                    // example, time = 172800000 ms gives 172800000/1000/24/3600 =
                                    // 2 under SQLite integer division. The lowercased table name
                                    // matches because SQLite table names are case-insensitive.
                                    db.execNonQuery("UPDATE " + Pcture.class.getName().replace(".", "_").toLowerCase() + " SET date = time / 1000 /24/ 3600;");


                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                                try {//添加视频标识
                                    // The column defaults to -1, which Pcture marks as undefined,
                                    // so migrated rows count as neither picture nor video.
                                    db.execNonQuery("ALTER TABLE " + Pcture.class.getName().replace(".", "_") + " ADD COLUMN type int DEFAULT -1;");

                                } catch (DbException e) {
                                    e.printStackTrace();
                                }


                            }

                        }
                    });
                    db = DbUtils.create(conf);
                    try {
                        // These tables are ensured on every first creation, including fresh
                        // installs where onUpgrade has nothing to migrate. If this fails, a toast
                        // is shown and the handle is still returned.
                        db.createTableIfNotExist(DevItem.class);
                        db.createTableIfNotExist(VideoModel.class);
                        db.createTableIfNotExist(WlanAccountBean.class);
                        db.createTableIfNotExist(custom_content.class);//自定义消息的表
                        db.configAllowTransaction(true);
                    } catch (DbException e) {
                        ToastUtils.showShortToast(R.string.create_table_fail);
                        e.printStackTrace();
                    }
                }

            }
        }
        return db;
    }
}
