/*
 * Stores GPS points of a track in the table named by BaseDAO, with X for longitude, Y for
 * latitude, Z for altitude, T for time and SID for the track id. insertDot builds its values
 * through BaseDAO's createContentValues, while upDot fills them by hand. getDotList reads every
 * point and getMax returns the highest altitude of one track. Errors are caught and printed, so
 * callers get no exception.
 */
package com.telrevio.gps.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.dao.BaseDAO;
import com.telrevio.gps.moldel.TrackPoint;

import java.sql.SQLException;
import java.util.ArrayList;

public class TrackPointDao extends BaseDAO<TrackPoint, Integer> {
    /**
     * Reassigned on each call; it only holds the handle fetched most recently.
     */
    private SQLiteDatabase db;

    public TrackPointDao(SQLiteOpenHelper sqliteOpenHelper) {
        super(sqliteOpenHelper);
    }

    /**
     * 插入点信息
     */
    public void insertDot(TrackPoint dot) {
        try {
            db = getDatabase(true);
            try {
                ContentValues values = createContentValues(dot, 0);
                // The row id returned by insert is dropped, so the caller learns nothing about the
                // outcome.
                db.insert(tableName, null, values);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改点信息
     */
    public void upDot(int mSimpleID, TrackPoint dot) {
        // The where clause matches by SID alone, so every point of that track receives these same
        // X, Y, Z, T and SID values.
        try {
            ContentValues values = new ContentValues();
            values.put("X", dot.getmLongitude());
            values.put("Y", dot.getmLatitude());
            values.put("Z", Double.valueOf(dot.getmAltitude()));
            values.put("T", dot.getmBirthTime());
            values.put("SID", dot.getmSimpleID());
            String whereClause = "SID = ?";
            String[] whereArgs = {"" + mSimpleID};
            SQLiteDatabase database = getDatabase(true);
            database.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取点信息
     */
    public ArrayList<TrackPoint> getDotList() {
        try {
            ArrayList<TrackPoint> list = new ArrayList<TrackPoint>();
            db = getDatabase(false);
            // Reads all points of all tracks with no SID filter and no ordering; null is returned
            // only on an exception.
            Cursor c = db.query(tableName, null, null, null, null, null, null, null);
            TrackPoint dot;
            if (c != null) {
                while (c.moveToNext()) {
                    dot = new TrackPoint();
                    dot.mAltitude = c.getLong(c.getColumnIndex("Z"));
                    dot.mLatitude = c.getLong(c.getColumnIndex("Y"));
                    dot.mLongitude = c.getLong(c.getColumnIndex("X"));
                    dot.mBirthTime = c.getLong(c.getColumnIndex("T"));
                    dot.mSimpleID = c.getInt(c.getColumnIndex("SID"));
                    list.add(dot);
                }
            }
            c.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getMax(int mSimpleID) {
        long altitude = 0;
        try {
            db = getDatabase(false);
            String[] columns = {"Z"};
            String selection = " SID=? ";
            String[] selectionargs = {"" + mSimpleID};
            // Sorting by Z descending puts the highest altitude first; for points at Z 12, 40 and
            // 25 the result is 40.
            String orderBy = "Z desc";
            Cursor c = db.query(tableName, columns, selection, selectionargs, null, null, orderBy,
                    null);
            if (c != null) {
                if (c.moveToFirst()) {
                    altitude = c.getLong(c.getColumnIndex("Z"));
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Both no matching point and a failed query give 0, so callers cannot tell them apart
            // from a real altitude of 0.
            altitude = 0;
        }
        return altitude;
    }
}
