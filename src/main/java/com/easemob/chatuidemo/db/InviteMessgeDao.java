/*
 * Stores received friend requests in the new_friends_msgs table of the shared chat database and
 * reads them back. saveMessage keeps one row per sender and writes the new row id back into the
 * message, which updateStatus later needs. getMessagesList returns the requests newest first, with
 * each status decoded from its stored enum ordinal.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the friend requests received, newest first, with their state (new, accepted, refused).
 */
public class InviteMessgeDao {
	/**
	 * The names are package-visible so that DbOpenHelper.onCreate can build this table from them.
	 */
	static final String TABLE_NAME = "new_friends_msgs";
	static final String COLUMN_NAME_ID = "id";
	static final String COLUMN_NAME_FROM = "username";
	static final String COLUMN_NAME_REASON = "reason";
	static final String COLUMN_NAME_STATUS = "status";
	static final String COLUMN_NAME_TIME = "time";

	private UserDao.DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = UserDao.DbOpenHelper.getInstance(context);
	}

	/**
	 * Stores a request; a newer request from the same user replaces the older one.
	 */
	public int saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deleting first leaves one row per sender: a second request from the same user replaces
		// the first, and the first one's status is lost with it.
		db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { message.getFrom() });
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_REASON, message.getReason());
		values.put(COLUMN_NAME_TIME, message.getTime());
		// Status is stored as the enum ordinal, so reordering the InviteMesageStatus constants
		// would change the meaning of rows already stored.
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		// insert returns the new row id, or -1 if the insert fails. The id goes back into the
		// message so updateStatus can find the row.
		int id = (int) db.insert(TABLE_NAME, null, values);
		message.setId(id);
		return id;
	}

	public void updateStatus(int id, InviteMesageStatus status) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_STATUS, status.ordinal());
		dbHelper.getWritableDatabase().update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
				new String[] { String.valueOf(id) });
	}

	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null,
				null, null, COLUMN_NAME_TIME + " desc");
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
			msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
			msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
			msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
			// Decodes the stored ordinal: 0 is BEINVITEED, 1 is AGREED and 2 is REFUSED.
			msg.setStatus(InviteMesageStatus.values()[cursor.getInt(cursor
					.getColumnIndex(COLUMN_NAME_STATUS))]);
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}
}
