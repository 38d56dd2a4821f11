/*
 * Reads and writes alarm-clock rows in the inherited tableName, taking a writable database from
 * getDatabase(true) and addressing rows by the CLOCKID column. Inserts use the inherited
 * createContentValues mapping, while the update methods name their columns directly: a full update
 * writes seven columns and the switch update writes only CLOCKOPENFLAG. Every method catches its
 * own exceptions and prints the stack trace, so callers never see a failure; writes silently do
 * nothing and the queries fall back to 0.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.ClockEntity;

import java.sql.SQLException;

public class ClockDAO extends BaseDAO<ClockEntity, Long>{

public ClockDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}
	/**
	 * Reassigned by insertSport and both query methods on each call, so it holds whichever
	 * database was fetched last; the update methods use a local variable instead.
	 */
	private SQLiteDatabase db = null;


	/**插入数据 */	
	public void insertSport(ClockEntity mClockEntity) {
		
		try {
			db = getDatabase(true);
			try {
				try {
					// Which entity fields become columns is decided by the inherited mapping, with
					// 0 passed through as its second argument.
					ContentValues values = createContentValues(mClockEntity, 0);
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
	/**更新闹钟数据*/
	public void upClockSetting(int clockid,ClockEntity c){
		try {
			ContentValues cValues = new ContentValues();
			cValues.put("CLOCKDATE", c.getClockDate());
			cValues.put("HOUR", c.getHour());
			cValues.put("MINTUNE", c.getMintune());			//闹钟时间
			cValues.put("CLOCKOPENFLAG", c.getClockOpenFlag());	        //闹钟开关
			cValues.put("FLAG", c.getFlag());	                        //闹钟启用标记
			cValues.put("EMAIL", c.getEmail());	                        //用户登录邮箱
			cValues.put("WEEK", c.getWeek());	                        //重复星期
			// Every row whose CLOCKID matches is rewritten; if none match, nothing changes and no
			// error is raised.
			String whereClause = "CLOCKID = ?";
			String[] whereArgs = {String.valueOf(clockid)};
			SQLiteDatabase mDatabase = getDatabase(true);
			mDatabase.update(tableName, cValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**根据clockid更新闹钟打开关闭状态*/
	public void updateClockopenFlag(int clockid,ClockEntity c){
		try {
		ContentValues cValues = new ContentValues();
		cValues.put("CLOCKOPENFLAG", c.getClockOpenFlag());	        //闹钟开关
		String whereClause = "CLOCKID = ?";
		String[] whereArgs = {String.valueOf(clockid)};		
		SQLiteDatabase mDatabase = getDatabase(true);
		mDatabase.update(tableName, cValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**通过clockId查询该闹钟所在星期**/
	public int queryWeekByClockId(int clockId) {
		 // Stays 0 when no row has this CLOCKID or the query throws, so a missing alarm looks the
		 // same as a stored WEEK of 0.
		 int week = 0;
		try {
			db = getDatabase(true);
			String[] columns = new String[] {"WEEK"};
			String[] selectionargs = { clockId + "" };
			String selection = "CLOCKID = ?";
			Cursor c = db.query(tableName, columns, selection, selectionargs,
					null, null, null);
			if (c != null && c.moveToFirst()) {
				week = c.getInt(0);			
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
		return week;
	}
	/**查询统计FLAG的数量**/
	public int querySumFlag(String column, String flag) {
		int count = 0;
		try {
			db = getDatabase(true);
			// COUNT counts only non-null values, e.g. three rows with FLAG "1", one of them NULL
			// in this column, give 2; the column name goes straight into the SQL, so it must be a
			// real column.
			String[] columns = new String[] { "COUNT(" + column + ") " };
			String selection = " FLAG=?";
			String[] selectionargs = { flag };
			Cursor c = db.query(tableName, columns, selection, selectionargs,
					null, null, null);
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, even one after the count was read, yields 0.
			count = 0;
		}
		return count;
	}
  
}
