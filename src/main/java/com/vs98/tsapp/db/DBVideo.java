/*
 * Keeps a separate, lazily created DbUtils handle for a database named MyDbVideo, built once under
 * a class lock with a double null check. On creation it ensures a VideoModel table and allows
 * transactions. If creating the table fails, it shows a toast and still returns the handle.
 */
package com.vs98.tsapp.db;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * Description:视频文件
 */
public class DBVideo {

    private static DbUtils db;

    public static DbUtils getInstance(Context context) {
        if (db == null)
            synchronized (DBVideo.class) {
                if (db == null) {
                    DbUtils.DaoConfig conf = new DbUtils.DaoConfig(context);
                    conf.setDbName("MyDbVideo");
                    conf.setDbVersion(1);//直接升级
                    db = DbUtils.create(conf);
                    try {
                        db.createTableIfNotExist(VideoModel.class);
                        db.configAllowTransaction(true);
                    } catch (DbException e) {
                        Toast.makeText(context, "创建表失败！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        return db;
    }
}
