/*
 * Keeps a separate, lazily created DbUtils handle for a database named MyDbPcture, built once
 * under a class lock with a double null check. On creation it ensures a DevItem table there and
 * allows transactions. If creating the table fails, it shows a toast and still returns the handle.
 */
package com.vs98.tsapp.db;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * Description:图片数据库
 */
public class DBPcture {

    private static DbUtils db;

    public static DbUtils getInstance(Context context) {
        if (db == null)
            synchronized (DBPcture.class) {
                if (db == null) {
                    DbUtils.DaoConfig conf = new DbUtils.DaoConfig(context);
                    conf.setDbName("MyDbPcture");
                    conf.setDbVersion(1);//直接升级
                    db = DbUtils.create(conf);
                    try {
                        db.createTableIfNotExist(DevItem.class);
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
