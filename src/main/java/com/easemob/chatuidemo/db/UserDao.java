/*
 * Keeps chat contacts in the uers table of the chat database and loads them back into a map keyed
 * by chat id. All instances share one DbOpenHelper, which creates this table and the
 * friend-request table in version 1 of the database. saveContactList rewrites the whole table in
 * one transaction, while saveContact and deleteContact change single rows.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the chat contact list in the chat database so it is there before the next login.
 */
public class UserDao {
	/**
	 * These names are shared with DbOpenHelper.onCreate. The chat id column is named username and
	 * is the table's primary key.
	 */
	static final String TABLE_NAME = "uers";
	static final String COLUMN_NAME_ID = "username";
	static final String COLUMN_NAME_UID = "uid";
	static final String COLUMN_NAME_NICK = "nick";
	static final String COLUMN_NAME_HEADER = "header";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Replaces the stored list with the given users.
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The clear and the writes run in one transaction, so a failure partway leaves the old
			// list in place: endTransaction without setTransactionSuccessful rolls back.
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				// replace keys on the username primary key, so if the list holds two users with
				// the same chat id, the last one is kept.
				db.replace(TABLE_NAME, null, toValues(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
			user.setUid(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_UID)));
			user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
			user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
			// The unread count is not stored, so loaded users start at 0.
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}

	public void saveContact(User user) {
		// Inserts the user, or overwrites the row with the same username.
		dbHelper.getWritableDatabase().replace(TABLE_NAME, null, toValues(user));
	}

	public void deleteContact(String username) {
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
				new String[] { username });
	}

	private static ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_UID, user.getUid());
		values.put(COLUMN_NAME_NICK, user.getNick());
		values.put(COLUMN_NAME_HEADER, user.getHeader());
		return values;
	}

	/**
	 * The chat database: the contact list and the friend requests.
	 */
	static class DbOpenHelper extends SQLiteOpenHelper {
		/**
		 * One helper per process. It is built from the application context so it does not keep an
		 * activity alive.
		 */
		private static DbOpenHelper instance;

		private DbOpenHelper(Context context) {
			// The database file is hxchat.db, at schema version 1.
			super(context, "hxchat.db", null, 1);
		}

		static synchronized DbOpenHelper getInstance(Context context) {
			if (instance == null) {
				instance = new DbOpenHelper(context.getApplicationContext());
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID
					+ " TEXT PRIMARY KEY, " + COLUMN_NAME_UID + " INTEGER, "
					+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_HEADER + " TEXT)");
			// AUTOINCREMENT keeps SQLite from reusing the id of a deleted request, so an id held
			// by an old message cannot match a newer row.
			db.execSQL("CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
					+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
					+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
