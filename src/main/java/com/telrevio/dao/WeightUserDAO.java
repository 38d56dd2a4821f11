/*
 * Stores scale-user profiles: it inserts whole entities through the base class, rewrites the
 * profile columns of one user, and counts users by their FLAG value. Each method gets its handle
 * from getDatabase, with true before writes and false before reads. Every exception is printed and
 * swallowed, so callers see no failure.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.ElectronicScaleUserInfoEntity;

import java.sql.SQLException;

public class WeightUserDAO extends BaseDAO<ElectronicScaleUserInfoEntity, String> {

	
	private SQLiteDatabase db;
	
	public WeightUserDAO(SQLiteOpenHelper sqliteHelper) {
		super(sqliteHelper);
	}
	
	public void insertSport(ElectronicScaleUserInfoEntity mElectronicScaleUserInfoEntity) {
		try {
			db = getDatabase(true);
			try {
				// Column values come from the base class; the row id returned by insert is
				// discarded.
				ContentValues values = super.createContentValues(mElectronicScaleUserInfoEntity, 0);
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
	
	
	/**
	 * Only the columns put below change; the row is picked by USERID with id sent as its decimal
	 * text, so when no row matches, nothing is updated and no error is raised.
	 */
	public void updataWeightUser(int id, ElectronicScaleUserInfoEntity entity) {
		try {
			ContentValues values = new ContentValues();
			values.put("HEADER", entity.getHeader());
			values.put("USERSEX", entity.getUserSex());
			values.put("TYPE",entity.getType());
			values.put("WEIGHTUNIT", entity.getWeightUnit());
			values.put("NICKNAME", entity.getNickName());
			values.put("FLAG", entity.getFlag());
			values.put("URI", entity.getUri());
			values.put("HEIGHT", entity.getHeight());
			values.put("AGE", entity.getAge());
			values.put("CHECKSUM", entity.getCheckSum());
			values.put("URI", entity.getUri());
			values.put("EMAIL", entity.getEmail());
			
			String whereClause = "USERID = ?";
			String[] whereArgs = new String[] { id + "" };
			// Uses a local handle here, while the other methods store theirs in the db field.
			SQLiteDatabase database = getDatabase(true);
			database.update(tableName, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns how many rows have FLAG equal to data, counting the non-null values of field; gives
	 * 0 when nothing is read or the query throws.
	 */
	public int querySumFlag(String field,String data) {
		int count = 0;
		Cursor cursor = null;
		try {
			db = getDatabase(false);
			String[] columns = new String[] { "COUNT(" + field + ") " };
			String selection = " FLAG=?";
			String[] selectionArgs = new String[] { data };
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
}
