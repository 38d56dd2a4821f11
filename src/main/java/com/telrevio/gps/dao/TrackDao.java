/*
 * Reads and updates rows of the track summary table, using BaseDAO's tableName and getDatabase.
 * Updates and id lookups key rows by MOVEID. Upload tracking keys them by UID, with UPLOADED 0
 * meaning pending and 1 meaning marked. Every method except getId catches exceptions and prints
 * them, so callers see 0, null or no change instead of an error.
 */
package com.telrevio.gps.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.dao.BaseDAO;
import com.telrevio.gps.moldel.Track;

import java.util.ArrayList;

public class TrackDao extends BaseDAO<Track, Integer> {
    /**
     * Overwritten by each query method; it only holds the handle fetched last.
     */
    private SQLiteDatabase db;

    public TrackDao(SQLiteOpenHelper sqliteOpenHelper) {
        super(sqliteOpenHelper);
    }

    /**
     * 修改移动总信息
     */
    public void upLocationInfo(String mMoveID, Track info) {
        // The row is matched by the mMoveID argument, but MOVEID is written from info, so the same
        // call can rename the key. If no row matches, nothing is changed and no row is inserted.
        try {
            ContentValues values = new ContentValues();
            values.put("MOVEID", info.getmMoveID());
            values.put("START_TIME", info.getmTimeStart());
            values.put("END_TIME", info.getmTimeEnd());
            values.put("DURATION", info.getmDuration());
            values.put("DISTANCE", info.getmDistance());
            values.put("MAX_SPEED", info.getmMaxSpeed());
            values.put("CALORIE", info.getmCalorie());
            values.put("AVG_SPEED", info.getmAvgSpeed());
            values.put("AVG_PACE", info.getmAvgPace());
            String whereClause = "MOVEID = ?";
            // The string concatenation binds a null id as the text "null" instead of passing null.
            String[] whereArgs = {"" + mMoveID};
            SQLiteDatabase database = getDatabase(true);
            database.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Id
     */
    public int getId(String moveId) {
        // Stays 0 when no row has this MOVEID, so 0 is the not-found result.
        int id = 0;
        db = getDatabase(true);
        String[] columns = {"ID"};
        String selection = " MOVEID=? ";
        String[] selectionargs = {"" + moveId};
        Cursor c = db.query(tableName, columns, selection, selectionargs, null, null, null, null);
        if (c != null) {
            // Only the first matching row is read; if MOVEID occurs more than once, the id comes
            // from whichever row the cursor returns first.
            if (c.moveToFirst()) {
                id = c.getInt(c.getColumnIndex("ID"));
            }
        }
        c.close();
        return id;
    }

    /**
     * 获取移动总信息
     */
    public ArrayList<Track> getLocationInfoList() {
        try {
            ArrayList<Track> list = new ArrayList<Track>();
            db = getDatabase(false);
            // The null arguments select every column of every row with no ORDER BY, so the list
            // order is whatever SQLite returns.
            Cursor c = db.query(tableName, null, null, null, null, null, null, null);
            Track info;
            if (c != null) {
                while (c.moveToNext()) {
                    info = new Track();
                    info.mMoveID = c.getString(c.getColumnIndex("MOVEID"));
                    info.mTimeStart = c.getLong(c.getColumnIndex("START_TIME"));
                    info.mTimeEnd = c.getLong(c.getColumnIndex("END_TIME"));
                    info.mDuration = c.getLong(c.getColumnIndex("DURATION"));
                    info.mDistance = c.getFloat(c.getColumnIndex("DISTANCE"));
                    info.mMaxSpeed = c.getFloat(c.getColumnIndex("MAX_SPEED"));
                    info.mCalorie = c.getFloat(c.getColumnIndex("CALORIE"));
                    info.mAvgSpeed = c.getFloat(c.getColumnIndex("AVG_SPEED"));
                    info.mAvgPace = c.getFloat(c.getColumnIndex("AVG_PACE"));
                    list.add(info);
                }
            }
            c.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only on an exception; an empty table gives an empty list.
        return null;
    }

    public int query_UPLOAD(String uId) {
        int count = 0;
        try {
            db = getDatabase(false);
            // COUNT(*) always yields exactly one row, read below as column 0.
            String[] columns = {"COUNT(*)"};
            String selection = " UID=? AND UPLOADED=?";
            // Example: a UID with three rows at UPLOADED 0 and two at 1 returns 3.
            String[] selectionargs = {uId, "" + 0};
            Cursor c = db.query(tableName, columns, selection, selectionargs, null, null,
                    null);
            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public void updateExportFlag(String uId) {
        try {
            ContentValues values = new ContentValues();
            // Marks every row of the UID, including ones already at 1, so query_UPLOAD returns 0
            // for that UID afterwards.
            values.put("UPLOADED", 1);
            String whereClause = "UID = ?";
            String[] whereArgs = {uId};
            db = getDatabase(true);
            db.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
