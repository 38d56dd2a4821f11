/*
 * Stores friend-application rows and looks them up or removes them by the FUID value. Rows go in
 * through BaseDAO's createContentValues. The lookups return the FIMAGE or FNICK text of the first
 * row with a given FUID, or null when there is none.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.HxFriendsApplyEntity;

import java.sql.SQLException;

/**
 * 保存申请好友的好友的表
 */
public class HxFriendsApplyDAO extends BaseDAO<HxFriendsApplyEntity, String> {

    private SQLiteDatabase db;

    public HxFriendsApplyDAO(SQLiteOpenHelper helper) {
        super(helper);
    }

    //向表中添加数据
    public void insertStu(HxFriendsApplyEntity friends) {
        try {
            db = getDatabase(true);
            try {
                // Only the insert path catches errors; the delete and query methods have no try,
                // so their database exceptions reach the caller.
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
        // The id is turned into text for the argument; every row with that FUID is removed and the
        // count is returned.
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
        // If several rows share the FUID, only the first one's FIMAGE is returned.
        if (c != null) {
            if (c.moveToFirst()) {
                headerUrl = c.getString(c.getColumnIndex("FIMAGE"));
            }
        }
        // The cursor is closed before returning, whether or not a row was found.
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

}
