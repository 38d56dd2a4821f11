/*
 * Reads and writes one table of LocalSport records through the BaseDAO helpers, using the
 * inherited tableName and getDatabase. Most reads wrap a caller-supplied column name in an
 * aggregate (SUM, AVG or COUNT), bind the date, hour, minute, flag, device and email filters as ?
 * arguments, and take the single value from the first row. Each method fetches its database into
 * the shared db field first, so no setup call is needed. Most methods catch every exception, print
 * it and fall back to 0. Upload state lives in the _UPLOADED column: queryNotExportCount reads it
 * and updateExportFlag sets it to 1.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.LocalSport;

import java.sql.SQLException;

public class LocalSportDAO extends BaseDAO<LocalSport, String> {

	/**
	 * Reassigned at the start of every method, from getDatabase(true) before writes and
	 * getDatabase(false) before reads; no method relies on a value left here by an earlier call.
	 */
	private SQLiteDatabase db;

	public LocalSportDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}

	public void insertStu(LocalSport localSport) {
		// Failures while building the values or inserting are printed and swallowed, so the caller
		// gets no signal, and the row id returned by insert is discarded.
		try {
			db = super.getDatabase(true);
			try {
				try {
					ContentValues values = super.createContentValues(localSport,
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
	 * 修改导出标志
	 */
	public int updateExportFlag(Long timeStamp) {
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("_UPLOADED", 1);

			String whereClause = "TIMESTAMP = ?";

			// The timestamp is bound as text, so 1700 becomes "1700". The method returns the
			// number of rows marked, or 0 if anything throws.
			String[] whereArgs = { timeStamp + "" };

			db = getDatabase(true);
			result = db.update(tableName, values, whereClause, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 根据YEAR MONTH DAY统计数据
	 */
	public int querySumData(String STEP, String YEAR_, String MONTH_, String DAY_) {
		int _stepDuration = 0;
		try {
			db = getDatabase(false);
			// STEP is spliced into the SQL rather than bound, so it must be a column name. If no
			// rows match, SUM gives NULL and the method returns 0, either because getInt reads it
			// as 0 or because the throw lands in the catch.
			String[] columns = { "SUM(" + STEP + ") " };
			String selection = " YEAR=? AND MONTH=? AND DAY=?";
			String[] selectionargs = { YEAR_, MONTH_, DAY_ };

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					_stepDuration = c.getInt(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			_stepDuration = 0;
		}
		return _stepDuration;
	}

	/**
	 * 根据YEAR MONTH DAY HOUR统计数据
	 */
	public int querySumDatabyHour(String STEP, String YEAR_, String MONTH_,
			String DAY_, String HOUR, String Flag, String email, String device) {
		int _stepDuration = 0;
		try {
			db = getDatabase(false);
			// Gives the same sum as querySumData, narrowed to one hour, flag, email and device.
			// The seven arguments bind in exactly this order.
			String[] columns = { "SUM(" + STEP + ") " };
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND HOUR=? AND FLAG=? AND EMAIL=? AND DEVICE=?";
			String[] selectionargs = { YEAR_, MONTH_, DAY_, HOUR, Flag, email,
					device };

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					_stepDuration = c.getInt(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			_stepDuration = 0;
		}
		return _stepDuration;
	}

	/**
	 * 睡眠数据平均值，参数String STEPS, String FLAG
	 */
	public float querySleepAvg(String STEPS, String FLAG) {

		float _sleepAvg = 0;
		try {
			db = getDatabase(false);

			// AVG runs across every row with the flag, not per day. With no rows it is NULL, which
			// ends as 0.
			String[] columns = { "AVG(" + STEPS + ") " };

			String selection = " FLAG=? ";

			String[] selectionargs = { FLAG };

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					_sleepAvg = c.getFloat(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			_sleepAvg = 0;
		}
		return _sleepAvg;
	}

	/**
	 * 按日统计FLAG标志的记录数
	 */
	public int querySumByFlagFlag(String STEP, String YEAR_, String MONTH_,
			String DAY_, String FLAG, String DEVICE, String EMAIL) {
		int stepcount = 0;
		try {
			db = getDatabase(false);
			// COUNT(column) skips rows where that column is NULL, so the choice of STEP can change
			// the count.
			String[] columns = { "COUNT(" + STEP + ") " };
			// FLAG must equal both the bound FLAG and the literal 0, so only rows whose FLAG is 0
			// and matches the argument are counted.
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND FLAG=? AND DEVICE=? AND EMAIL=? AND FLAG=0";
			String[] selectionargs = { YEAR_, MONTH_, DAY_, FLAG, DEVICE,
					EMAIL };

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					stepcount = c.getInt(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			stepcount = 0;
		}

		return stepcount;
	}

	/**
	 * 按日统计FLAG标志且步数小于给定值的记录数
	 */
	public int querySumByFlagSleep(String STEP, String YEAR_, String MONTH_,
			String DAY_, String FLAG, String step) {
		int stepcount = 0;
		try {
			db = getDatabase(false);
			String[] columns = { "COUNT(" + STEP + ") " };
			// Counts the day's rows with the flag whose STEPS is below step. The column named by
			// STEP only decides which NULL rows are skipped.
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND FLAG=? AND STEPS<?";
			String[] selectionargs = { YEAR_, MONTH_, DAY_, FLAG, step };

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					stepcount = c.getInt(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			stepcount = 0;
		}
		return stepcount;
	}

	/**
	 * 根据小时统计数据
	 */
	public int querySumByFlag(String STEP, String YEAR_, String MONTH_,
			String DAY_, String HOUR, String Flag, String device, String email) {

		int stepcount = 0;
		try {
			db = getDatabase(false);
			String[] columns = { "COUNT(" + STEP + ") " };
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND HOUR=? AND FLAG=? AND DEVICE=? AND EMAIL=? ";

			// In these COUNT overloads device comes before email, while querySumDatabyHour takes
			// email before device, so callers must keep each order.
			String[] selectionargs = { YEAR_, MONTH_, DAY_, HOUR, Flag, device,
					email };

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					stepcount = c.getInt(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			stepcount = 0;
		}
		return stepcount;
	}

	/**
	 * 根据DAY统计数据
	 */
	public int querySumByFlagByDay(String STEP, String YEAR_, String MONTH_,
			String DAY_, String Flag, String device, String email) {

		int stepcount = 0;
		try {
			db = getDatabase(false);
			String[] columns = { "COUNT(" + STEP + ") " };
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND FLAG=? AND DEVICE=? AND EMAIL=? ";

			String[] selectionargs = { YEAR_, MONTH_, DAY_, Flag, device,
					email };

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					stepcount = c.getInt(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			stepcount = 0;
		}
		return stepcount;
	}

	/**
	 * 根据分钟统计数据
	 */
	public int querySumByFlag(String STEP, String YEAR_, String MONTH_,
			String DAY_, String HOUR, String min, String Flag, String device,
			String email) {
		int stepcount = 0;
		try {
			db = getDatabase(false);
			String[] columns = { "COUNT(" + STEP + ") " };
			// This overload differs from the hourly querySumByFlag only by a minute argument:
			// eight strings select an hour, nine select one minute.
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND HOUR=? AND MINUTE =? AND FLAG=? AND DEVICE=? AND EMAIL=? ";

			String[] selectionargs = { YEAR_, MONTH_, DAY_, HOUR, min, Flag,
					device, email };

			Cursor c = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					stepcount = c.getInt(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			stepcount = 0;
		}
		return stepcount;
	}

	/**
	 * 返回未导出数据的总数
	 */
	public int queryNotExportCount(long startDate, long endDate) {

		String[] columns = { "COUNT(*) AS COUNT" };
		// Both bounds are exclusive and are embedded as quoted literals. For example, startDate
		// 100 and endDate 200 count rows not yet uploaded whose TIMESTAMP lies strictly between
		// them.
		String selection = " TIMESTAMP < '" + endDate + "' AND TIMESTAMP > '"
				+ startDate + "' AND  _UPLOADED = 0";

		Cursor cursor = null;
		// Unlike the other reads, errors from getDatabase and query are not caught here and reach
		// the caller.
		db = getDatabase(false);
		cursor = db.query(tableName, columns, selection, null, null,
				null, null, null);

		// -1 is returned only when no row comes back. A COUNT query yields one row, so 0 means
		// nothing is pending.
		int count = -1;
		if (cursor != null) {
			try {
				int COUNTColumnIndex = cursor.getColumnIndex("COUNT");

				if (cursor.moveToNext()) {
					count = cursor.getInt(COUNTColumnIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return count;
	}

	/**
	 * 根据日期删除数据
	 */
	public int deleteDatabyDate(String timestamp) {
		int result = 0;
		try {
			db = getDatabase(true);
			// Deletes every row strictly older than the given timestamp and returns how many were
			// removed, or 0 on error.
			String selection = " TIMESTAMP< ?";

			String[] selectionargs =  new String[] { timestamp };
		    result =  db.delete(tableName, selection, selectionargs);
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
	    return result;
	}

}
