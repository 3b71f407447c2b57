/*
 * Static wrapper around one shared xUtils DbManager. createDb sets the connection, and the query,
 * insert and update helpers all use it. Each helper prints and swallows DbException, so callers
 * never see database errors.
 */
package com.talvanex.stepcounter.utils;

import android.content.Context;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 步数数据库（xUtils DbManager）
 */
public class DbUtils {
    /**
     * Null until createDb succeeds; the helpers call it without a check, so createDb must run
     * first.
     */
    private static DbManager db;

    /**
     * 打开（没有就建立）数据库
     */
    public static void createDb(Context context, String dbName) {
        try {
            db = x.getDb(new DbManager.DaoConfig().setDbName(dbName));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询 field 等于 values 中某个值的记录，查不到返回空列表
     */
    public static <T> List<T> getQueryByWhere(Class<T> c, String field, String[] values) {
        List<T> list = null;
        try {
            // The "in" operator matches any of the values; with the single value StepService
            // passes, it acts as equality.
            list = db.selector(c).where(field, "in", values).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list != null ? list : new ArrayList<T>();
    }

    public static void insert(Object entity) {
        try {
            // Failures are only printed, so a caller cannot tell whether the row was saved.
            db.save(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void update(Object entity) {
        try {
            db.update(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
