/*
 * Stores friend rows with FUID and UID columns and looks up nickname or image text by FUID or by
 * nickname. Insertion goes through BaseDAO's createContentValues and is the only method that
 * catches errors; deletes, lookups and the count let database exceptions propagate. Each method
 * fetches the database from getDatabase(true) into the shared field before use.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.HXFriendsEntity;

import java.sql.SQLException;

/**
 * 保存好友信息的好友的表
 */
public class HxFriendsDAO extends BaseDAO<HXFriendsEntity, String> {

    private SQLiteDatabase db;

    public HxFriendsDAO(SQLiteOpenHelper helper) {
        super(helper);
    }

    //向表中添加数据
    public void insertStu(HXFriendsEntity friends) {
        try {
            db = getDatabase(true);
            try {
                ContentValues contentValues = createContentValues(friends, 0);
                db.insert(tableName, null, contentValues);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    //根据用户的id删除表中对应数据
    public int deleteDataby(long fUid) {
        int result = 0;
        db = getDatabase(true);
        String whereCluse = " FUID=?";
        // Removes every row with that FUID, whatever its UID, and returns how many were deleted.
        String[] whereArg = {fUid + ""};
        result = db.delete(tableName, whereCluse, whereArg);
        return result;
    }


    //根据用户的id查询用户对应的图片名称
    public String queryImage(long fUId) {
        String headerUrl = null;
        db = getDatabase(true);
        String columns[] = new String[]{"FIMAGE"};
        String selection = " FUID=? ";
        String[] selectionargs = new String[]{fUId + ""};
        Cursor c = db.query(tableName, columns, selection, selectionargs, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                headerUrl = c.getString(c.getColumnIndex("FIMAGE"));
            }
        }
        c.close();
        return headerUrl;
    }

    //根据用户的昵称查询用户对应的图片名称
    public String queryImage(String fnick) {
        String headerUrl = null;
        db = getDatabase(true);
        String columns[] = new String[]{"FIMAGE"};
        String selection = " FNICK=? ";
        // Appending an empty string turns a null fnick into the text "null", so a null argument
        // matches only rows whose FNICK is literally that text.
        String[] selectionargs = new String[]{fnick + ""};
        // Only the first row with the nickname is read, so two friends who share a nickname give
        // one image.
        Cursor c = db.query(tableName, columns, selection, selectionargs, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                headerUrl = c.getString(c.getColumnIndex("FIMAGE"));
            }
        }
        c.close();
        return headerUrl;
    }
    //根据用户的id查询用户对应的用户名
    public String queryNickname(long fUId) {
        String name = null;
        db = getDatabase(true);
        String columns[] = new String[]{"FNICK"};
        String selection = " FUID=? ";
        String[] selectionargs = new String[]{fUId + ""};
        Cursor c = db.query(tableName, columns, selection, selectionargs, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                name = c.getString(c.getColumnIndex("FNICK"));
            }
        }
        c.close();
        return name;
    }

    //查询好友的个数
    public int querySum() {
        int sum = 0;
        db = getDatabase(true);
        // Counts every row in the table, with no UID filter, by loading them all and reading the
        // cursor's row count.
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        sum = c.getCount();
        c.close();
        return sum;
    }

    public void deleteAllByUid(long uId) {
        db = getDatabase(true);
        String where = " UID=? ";
        // Filters on UID rather than FUID, so one call clears all rows stored under that UID; the
        // number deleted is not returned.
        String whereValue[] = {uId + ""};
        db.delete(tableName, where, whereValue);
    }
}
