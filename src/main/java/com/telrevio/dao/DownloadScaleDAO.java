/*
 * Keeps rows keyed by DATE and EMAIL, alongside YEAR, MONTH and DAY columns, and reads them back
 * as existence checks, the latest stored day and per-day column sums. insertSport stores a row and
 * updateDownData rewrites matching rows in place; both build their values through BaseDAO's
 * createContentValues, with mode 0 and 1 respectively. queryDatabyDate reports whether a row for a
 * date and email already exists. Reads and deletes fetch the database into the shared field, while
 * updateDownData uses a local handle. Failures print a stack trace and fall back to null, false or
 * 0.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.DwonloadScaleEntity;
import com.telrevio.util.TimeUtil;

import java.sql.SQLException;
import java.util.Calendar;

/**
 *
 *该表是记录从秤接收的数据，用作对接口的数据进行计算处理
 */
public class DownloadScaleDAO extends BaseDAO<DwonloadScaleEntity, String> {

	private SQLiteDatabase db;

	public DownloadScaleDAO(SQLiteOpenHelper helper) {
		super(helper);
	}

	/**
	 * 向数据库里面添加一条数据
	 */
	public void insertSport(DwonloadScaleEntity downloadEntity) {
        try {
            db = getDatabase(true);
            try {
                ContentValues contentValues = createContentValues(downloadEntity,0);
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
	public void updateDownData(DwonloadScaleEntity down,String date, String email) {
		try {
			SQLiteDatabase db = getDatabase(true);
			ContentValues cv = createContentValues(down, 1);
			// Matches on DATE and EMAIL, like the date-and-email delete.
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
			// Sorting by year, then month, then day, all descending, puts the latest day first, so
			// only the first row is read.
			String orderBy = "YEAR desc,MONTH desc,DAY desc";
			Cursor cursor = db.query(tableName, columns, selection,
					selectionargs, null, null, orderBy, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int year = cursor.getInt(cursor.getColumnIndex("YEAR"));
					int month = cursor.getInt(cursor.getColumnIndex("MONTH"));
					int day = cursor.getInt(cursor.getColumnIndex("DAY"));
					Calendar mycalendar = Calendar.getInstance();
					// MONTH is stored 1-based and Calendar months are 0-based, so a stored 12
					// becomes index 11 before formatting as yyyyMMdd; null comes back when the
					// email has no rows.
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
				// Any matching row gives true, so duplicate rows for a date and email still read
				// as one existing day.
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
			// SUM over no matching rows is NULL, which getInt reads as 0, so a missing day and a
			// day of zeros both return 0; column is pasted into the SQL and must be a valid column
			// name.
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

}
