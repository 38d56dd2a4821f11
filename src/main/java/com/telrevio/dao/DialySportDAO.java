/*
 * Stores per-day sport rows found by DATE plus EMAIL, with TIMESTAMP used for upload tracking and
 * pruning. Whole entities go through BaseDAO's createContentValues, with mode 0 on insert and 1 on
 * update, while the single-column updates build their ContentValues by hand. Each method fetches
 * its database from getDatabase right before use and reports failures only by printing the stack
 * trace.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.Day_0x23;

import java.sql.SQLException;

public class DialySportDAO extends BaseDAO<Day_0x23, String> {

	/**
	 * Each method overwrites this from getDatabase before use, so no call relies on a value
	 * another call left behind.
	 */
	private SQLiteDatabase db;

	public DialySportDAO(SQLiteOpenHelper helper) {
		super(helper);
	}

	/**
	 * 插入DialySport数据
	 * */
	public void insertDay_0x23(Day_0x23 dialoy) {
		try {
			db = getDatabase(true);
			try {
				// Errors are printed and insert's return value is ignored, so callers cannot tell
				// whether the row was stored.
				ContentValues contentValues = createContentValues(dialoy, 0);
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

	/**
	 * 更新服务器存储状态
	 */
	public int updateExportFlag(Long timeStamp) {
		int re = 0;
		try {
			db = getDatabase(true);
			ContentValues contentValues = new ContentValues();
			contentValues.put("_UPLOADED", 1);//状态，1是代表以上传；0是代表未上传；服务器将接收的字段存储在本地以防重复上传
			String where = "TIMESTAMP = ?";
			// Matches TIMESTAMP exactly and returns the number of rows changed, which is 0 when
			// none match or when an exception occurs.
			String[] whereValue = { timeStamp + "" };
			re = db.update(tableName, contentValues, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}
    /**
     * 更新当天的运动时间
     * */
    public int updateDialySportTime(String date, String email, int sportTime) {
        int re = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("SPORTTIME", sportTime);
            String where = "DATE = ? AND EMAIL = ?";
            String[] whereValue = {date, email};
            db = getDatabase(true);
            re = db.update(tableName, contentValues, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }
	/**
	 * 查询指定时间段服务器未接收的记录条数 (从开始时间到结束时间此时间段未上传的数据条数)
	 * */
	public int queryNotExportCount(long beginTime, long endTime) {
		// Stays -1 only if the cursor is null or yields no row, which separates a failed query
		// from a real count of 0.
		int count = -1;
		String columns[] = new String[] { "COUNT(*) AS COUNT" };
		// Both bounds are exclusive: with beginTime 100 and endTime 200, rows at 101 to 199 with
		// _UPLOADED 0 are counted, but rows at exactly 100 or 200 are not.
		String selection = " TIMESTAMP < '" + endTime + "' AND TIMESTAMP > '"
				+ beginTime + "' AND  _UPLOADED = 0";
		db = getDatabase(false);
		Cursor cursor = db.query(tableName, columns, selection, null, null,
				null, null, null);
		try {
			if (cursor != null) {
				int colCount = cursor.getColumnIndex("COUNT");
				if (cursor.moveToNext()) {
					count = cursor.getInt(colCount);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	// 查询指定字段的记录数

	public int querySumByFlag(String flag, String date, String email) {
		int sum = 0;
		try {
			db = getDatabase(false);
			// Counts the matching rows where the named column is not NULL rather than summing its
			// values; flag is pasted into the SQL, so it must be a valid column or expression.
			String columns[] = new String[] { "COUNT(" + flag + ") " };
			String selection = " DATE=? AND EMAIL=? ";
			String selectionargs[] = new String[] { date, email };
			Cursor cursor = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getInt(0);
				}
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			sum = 0;
		}
		return sum;
	}

	/**
	 * 
	 * 更新一条已经存在的数据
	 */
	public void updateExistData(Day_0x23 day, String date, String email) {
		try {
			SQLiteDatabase db = getDatabase(true);
			ContentValues contentValues = createContentValues(day, 1);
			String where = "DATE = ? AND EMAIL=? ";
			String[] whereValue = { date, email };
			db.update(tableName, contentValues, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据库里面指定时间戳之前的数据
	 */
	public int deleteDatabyDate(String timestmap) {
		int result = 0;
		try {
			db = getDatabase(true);
			// Strictly older only: rows at exactly timestmap are kept, and the return value is the
			// number of rows deleted.
			String whereCluse = " TIMESTAMP< ?";
			String[] whereArg = { timestmap };
			result = db.delete(tableName, whereCluse, whereArg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
