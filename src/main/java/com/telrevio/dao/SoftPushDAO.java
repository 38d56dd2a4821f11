/*
 * Table access for PushSoft rows keyed by a String, all inherited from BaseDAO.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.PushSoft;

public class SoftPushDAO extends BaseDAO<PushSoft, String> {
	public SoftPushDAO(SQLiteOpenHelper helper) {
		super(helper);
	}
}
