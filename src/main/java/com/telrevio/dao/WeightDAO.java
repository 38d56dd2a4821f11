/*
 * Writes ScaleOnceData records into the table named by tableName, counts rows for one user, email,
 * month and day, and deletes every row of one user number. Each method takes a handle from
 * getDatabase, passing true before writes and false before reads, and keeps it in the db field.
 * Errors are printed and swallowed, so callers never get an exception.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.ScaleOnceData;

import java.sql.SQLException;

public class WeightDAO extends BaseDAO<ScaleOnceData, String> {
	
	private SQLiteDatabase db;
	
	public WeightDAO(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper);
	}
	
	public void insertSport(ScaleOnceData scaleOnceData) {
		try {
			db = getDatabase(true);
			try {
				// The base class builds the column values from the entity; insert's return value
				// is ignored, so a failed insert goes unreported.
				ContentValues values = super.createContentValues(scaleOnceData, 0);
				db.insert(tableName, null, values);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	public int queryInsertCount(String field,String userId,String email,String month,String day) {
		int count = 0;
		Cursor cursor = null;
		try {
			db = getDatabase(false);
			// field is joined into COUNT(...) as raw text, so it must be a column name; the four
			// filters are bound as arguments, and 0 is returned when no row is read or the query
			// throws.
			String[] columns = new String[] { "COUNT(" + field + ") " };
			String selection = " USERNUMBER=? AND EMAIL=? AND MONTH=? AND DAY=? ";
			String[] selectionArgs = new String[] { userId,email, month,day };
			cursor = db.query(tableName, columns, selection, selectionArgs, 
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
		
	}

	public int deleteWeightData(String username) {
		int count=0;
		try {
			db = getDatabase(true);
			String selection = " USERNUMBER=? ";
			String[] selectionArgs = new String[] { username};
			 // Returns the number of rows removed, or 0 if the delete throws.
			 count = db.delete(tableName, selection, selectionArgs);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

}
