/*
 * Stores daily SleepDuration records in one table, where an account's day is found by EMAIL plus
 * YEAR, MONTH and DAY. query_CONVERTED counts the rows for one such day, and that same match is
 * what upSleepData updates. query_UPLOAD counts an account's rows whose _UPLOADED is 0, and
 * updateExportFlag sets that column to 1. Like LocalSportDAO, it shares one db field across calls
 * and prints and swallows most errors.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.SleepDuration;

import java.sql.SQLException;

/**
 * 睡眠时间统计
 * 
 */
public class SleepDuaDAO extends BaseDAO<SleepDuration, String> {

	private SQLiteDatabase db;

	public SleepDuaDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}

	public void insertStu(SleepDuration sleepDuration) {
		// Follows the same pattern as LocalSportDAO.insertStu: errors are printed and dropped, and
		// the new row id is ignored.
		try {
			db = super.getDatabase(true);
			try {
				try {
					ContentValues values = super.createContentValues(sleepDuration,
							0);
					db.insert(tableName, null, values);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统计某用户某一日的记录数
	 */
	public int query_CONVERTED(String email, String year, String mouth,
			String day) {
		int _converted = 0;
		try {
			db = getDatabase(false);
			// Despite its name, the method counts all rows for the account and day regardless of
			// the _CONVERTED column.
			String[] columns = { "COUNT(*)" };
			String selection = " EMAIL=? AND YEAR=? AND MONTH=? AND DAY=? ";
					
			String[] selectionargs = { email, year, mouth,day};

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					_converted = c.getInt(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			_converted = 0;
		}
		return _converted;
	}
	 
	public void upSleepData(String UID, SleepDuration entity, String year, String mouth, String day) {
		try {
			// Every listed column is overwritten, including the key columns. An entity whose email
			// or date differs from UID, year, mouth and day therefore moves the matched rows to
			// the new key.
			ContentValues values = new ContentValues();
			values.put("EMAIL", entity.getEmail());
			values.put("YEAR", entity.getYear());
			values.put("MONTH", entity.getMonth());
			values.put("DAY", entity.getDay());
			values.put("TIME", entity.getTime());
			values.put("_CONVERTED", entity.get_converted());
			values.put("_UPLOADED", entity.get_uploaded());
			values.put("DEEPSLEEPTIME", entity.getDeepSleepTime());
			values.put("LIGHTSLEEPTIME", entity.getLightSleepTime());
			
			
			String whereClause = "EMAIL = ? AND YEAR=? AND MONTH=? AND DAY=? ";
			String[] whereArgs = { UID, year, mouth,day};
			// A local handle is used instead of db. The updated row count is discarded, so a day
			// with no row is left unwritten without notice.
			SQLiteDatabase database = getDatabase(true);
			database.update(tableName, values, whereClause,
					whereArgs);
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 未导出数据总数
	 */
	public int query_UPLOAD(String email) {
		int count = 0;
		try {
			db = getDatabase(false);
			String[] columns = { "COUNT(*)" };
			String selection = " EMAIL=? AND _UPLOADED=?";
			String[] selectionargs = { email, "0"};

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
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

	/**
	 * 修改导出标志
	 */
	public void updateExportFlag(String UID) {
		try {
			ContentValues values = new ContentValues();
			// Marks every row of the account as uploaded across all days, including rows added
			// after any earlier query_UPLOAD count.
			values.put("_UPLOADED", 1);
			
			String whereClause = "EMAIL = ?";
			
			String[] whereArgs = { UID};
			db = getDatabase(true);
			db.update(tableName, values, whereClause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
