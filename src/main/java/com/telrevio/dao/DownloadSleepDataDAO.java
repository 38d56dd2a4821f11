/*
 * Keeps per-day sleep rows keyed by DATE and EMAIL, with separate YEAR, MONTH and DAY columns, and
 * reads them back as existence checks, the latest stored day, column sums and single deep or light
 * sleep values. insertSport stores a new row and updateDownData rewrites matching rows, both
 * through BaseDAO's createContentValues, with mode 0 and 1 respectively. Reads open the database
 * through getDatabase(false) and writes through getDatabase(true). Any failure is printed and
 * turned into null, false or 0.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.SleepDataDownloadEntity;
import com.telrevio.util.TimeUtil;

import java.sql.SQLException;
import java.util.Calendar;

/**
 *
 *该表是记录从手环接收的所有的数据，用作对接口的数据进行计算处理
 */
public class DownloadSleepDataDAO extends BaseDAO<SleepDataDownloadEntity, String> {

	/**
	 * Reassigned by each method except updateDownData, which works on a local handle instead.
	 */
	private SQLiteDatabase db;

	public DownloadSleepDataDAO(SQLiteOpenHelper helper) {
		super(helper);
	}

	/**
	 * 向数据库里面添加一条数据
	 */
	public void insertSport(SleepDataDownloadEntity downloadEntity) {
        try {
            db = getDatabase(true);
            try {
                ContentValues contentValues = createContentValues(downloadEntity,0);
                // The insert result is discarded and errors are only printed, so to the caller a
                // failed insert looks the same as a stored one.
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
	 * 
	 * 更新已经存在的数据（如果存在就要更新数据）
	 */
	public void updateDownData(SleepDataDownloadEntity down, String date, String email) {
		try {
			SQLiteDatabase db = getDatabase(true);
			ContentValues cv = createContentValues(down, 1);
			// DATE and EMAIL filter the update, so other emails' rows stay.
			String where = "DATE = ? AND EMAIL = ?";
			String[] whereValue = { date, email };
			db.update(tableName, cv, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取数据库中日期的最大值
	 * 
	 * */
	public String getDateMax(String email) {
		String mydate = null;
		try {
			db = getDatabase(false);
			String[] columns = { "YEAR", "MONTH", "DAY", "EMAIL" };
			String selection = " EMAIL=? ";
			String[] selectionargs = new String[] { email };
			// Latest day first, by year, month and day, all descending; only the first row is
			// turned into a yyyyMMdd string, with MONTH shifted from 1-based to Calendar's 0-based
			// index.
			String orderBy = "YEAR desc,MONTH desc,DAY desc";
			Cursor cursor = db.query(tableName, columns, selection,
					selectionargs, null, null, orderBy, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int year = cursor.getInt(cursor.getColumnIndex("YEAR"));
					int month = cursor.getInt(cursor.getColumnIndex("MONTH"));
					int day = cursor.getInt(cursor.getColumnIndex("DAY"));
					Calendar mycalendar = Calendar.getInstance();
					mycalendar.set(year, month - 1, day);
					mydate = TimeUtil.getDateStrDate(mycalendar, "yyyyMMdd");

				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			mydate = null;
		}
		return mydate;
	}

	/**
	 * 根据DATE查询对应的数据
	 * */

	public boolean queryDatabyDate(String date, String email) {
		boolean flag = false;
		try {
			db = getDatabase(false);
			String[] columns = { "DATE", "EMAIL" };
			String selection = " DATE=? AND EMAIL=? ";
			String[] selectionargs = new String[] { date, email };
			Cursor cursor = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			if (cursor != null) {
				flag = cursor.getCount() > 0;
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 删除数据库里面指定字段的数据
	 */
	public int deleteDatabyDate(String date, String email) {
		int result = 0;
		try {
			db = getDatabase(true);
			String whereCluse = " DATE=? AND EMAIL=? ";
			String[] whereArg = { date, email };
			// Removes every row for that date and email and returns how many were removed, 0 when
			// there are none or on an exception.
			result = db.delete(tableName, whereCluse, whereArg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 查询指定字段总和

	public int querySumData(String column, String year, String month,
			String day, String email) {
		int sum = 0;
		try {
			db = getDatabase(false);
			// A day with no rows yields a NULL SUM, which getInt reads as 0; column is inserted
			// into the SQL text, so it must name a real column.
			String columns[] = new String[] { "SUM(" + column + ") " };
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND EMAIL=? ";
			String selectionargs[] = new String[] { year, month, day, email };
			Cursor c = db.query(tableName, columns, selection, selectionargs,
					null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					sum = c.getInt(0);
				}
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			sum = 0;
		}
		return sum;
	}

	// 查询指定日期的深睡时间

	public float queryDeepsleeptimeData(String email, String year,
			String month, String day) {
		float sum = 0;
		try {
			db = getDatabase(false);
			// Reads DEEPSLEEPTIME from the first matching row only, not a total; with several rows
			// for the day the others are skipped, and with no orderBy, which row comes first is up
			// to SQLite.
			String columns[] = new String[] { "DEEPSLEEPTIME" };
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND EMAIL=? ";
			String selectionargs[] = new String[] { year, month, day, email };
			Cursor c = db.query(tableName, columns, selection, selectionargs,
					null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					sum = c.getFloat(0);
				}
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			sum = 0;
		}
		return sum;
	}

	// 查询指定日期的浅睡时间

	public float queryLightsleeptimeData(String email, String year,
			String month, String day) {
		float sum = 0;
		try {
			db = getDatabase(false);
			// Works like queryDeepsleeptimeData but for LIGHTSLEEPTIME: it returns the first
			// matching row's value, or 0 when no row matches or the query fails.
			String columns[] = new String[] { "LIGHTSLEEPTIME" };
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND EMAIL=? ";
			String selectionargs[] = new String[] { year, month, day, email };
			Cursor c = db.query(tableName, columns, selection, selectionargs,
					null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					sum = c.getFloat(0);
				}
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			sum = 0;
		}
		return sum;
	}


}
