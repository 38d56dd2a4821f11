/*
 * Keeps per-day sport rows keyed by DATE and EMAIL, alongside YEAR, MONTH and DAY columns, and
 * answers step, sum, existence and latest-day queries on them. New rows go in through insertSport
 * and existing ones are rewritten by updateDownData, both via BaseDAO's createContentValues;
 * updateDownDialySportTime changes only SPORTDUA. Reads fetch the database with getDatabase(false)
 * and writes with getDatabase(true). Every method catches its own failures, printing them and
 * returning 0, false or null.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.DownloadEntity;
import com.telrevio.util.TimeUtil;

import java.sql.SQLException;
import java.util.Calendar;

/**
 *
 *该表是记录从手环接收的所有的数据，用作对接口的数据进行计算处理
 */
public class DownloadSportDAO extends BaseDAO<DownloadEntity, String> {

	/**
	 * Overwritten by each method before use; updateDownData keeps its own local handle and leaves
	 * this field alone.
	 */
	private SQLiteDatabase db;

	public DownloadSportDAO(SQLiteOpenHelper helper) {
		super(helper);
	}

	/**
	 * 向数据库里面添加一条数据
	 */
	public void insertSport(DownloadEntity downloadEntity) {
        try {
            db = getDatabase(true);
            try {
                // 创建ContentValues类对象  调用createContentValues()方法，将传进来的对象转化成ContentValues类对象
                ContentValues contentValues = createContentValues(downloadEntity,0);
                // 调用SQLiteDatabase对象的insert()方法，若返回-1,表示插入失败;否则插入成功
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
	public void updateDownData(DownloadEntity down,String date, String email) {
		try {
			SQLiteDatabase db = getDatabase(true);
			// The only difference from insertSport in how the values are built is mode 1 here
			// versus 0 there.
			ContentValues cv = createContentValues(down, 1);
			// The filter takes EMAIL too, so other accounts' rows of the date stay.
			String where = "DATE = ? AND EMAIL = ?";
			String[] whereValue = { date, email };
			db.update(tableName, cv, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新每天的运动时间
	 * */
	 public int updateDownDialySportTime(String date, String email, int sportTime) {
	        int re = 0;
	        try {
	            ContentValues contentValues = new ContentValues();
	            // Touches SPORTDUA alone and returns the number of rows changed, so a 0 means that
	            // no row exists yet for that date and email, or that the update failed.
	            contentValues.put("SPORTDUA", sportTime);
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
			// Descending year, month and day puts the newest day first; its 1-based MONTH, say 12,
			// becomes Calendar index 11 before formatting as yyyyMMdd.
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
				// True whenever any row matches; the query only checks presence and reads no
				// values.
				flag = cursor.getCount() > 0;
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public int queryDatabyDateStep(String date,String email){
		int step=0;
		try {
			db = getDatabase(false);
			String[] columns = { "DATE", "EMAIL","STEP" };
			String selection = " DATE=? AND EMAIL=? ";
			String[] selectionargs = new String[] { date, email };
			Cursor cursor = db.query(tableName, columns, selection,
					selectionargs, null, null, null);
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					 // Reads STEP from the first matching row only; with no orderBy and several
					 // rows for the day, which row that is depends on SQLite, and 0 means no row
					 // or a failure.
					 step = cursor.getInt(cursor.getColumnIndex("STEP"));

				}
			}	
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			step = 0;
		}
		return step;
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
			// Returns the number of rows removed for the date and email, which is 0 when none
			// matched or when an exception was printed.
			result = db.delete(tableName, whereCluse, whereArg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 查询指定字段总和

	public int querySumData(String column, String year, String month,
			String day, String email, String date) {
		int sum = 0;
		try {
			db = getDatabase(false);
			String columns[] = new String[] { "SUM(" + column + ") " };
			// Unlike querySumDataMonth, DATE must match too, so a row whose DATE disagrees with
			// its YEAR, MONTH and DAY is left out of the sum.
			String selection = " YEAR=? AND MONTH=? AND DAY=? AND EMAIL=? AND DATE=? ";
			String selectionargs[] = new String[] { year, month, day, email,
					date };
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
	// 查询指定日期的字段总和

	public int querySumDataMonth(String column, String year, String month,
			String day, String email) {
		int sum = 0;
		try {
			db = getDatabase(false);
			String columns[] = new String[] { "SUM(" + column + ") " };
			// Same filter as the other per-day sums, without DATE; no matching rows give a NULL
			// SUM that getInt reads as 0, and column is written into the SQL, so it must be a real
			// column name.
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
