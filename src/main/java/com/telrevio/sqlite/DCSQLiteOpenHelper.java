/*
 * Opens one shared SQLite database for the app's model classes. SQLiteHelper.createTablesByClasses
 * builds a table for each class that carries the Table annotation. getInstance keeps a single
 * helper, and its constructor opens the database writable with write-ahead logging, which makes
 * SQLiteOpenHelper call onCreate or onUpgrade at once. An upgrade drops and recreates every model
 * table, then queues a Handler message that seeds default clock rows through the DAO layer.
 */
package com.telrevio.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.gps.moldel.Track;
import com.telrevio.gps.moldel.TrackPoint;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.Day_0x23;
import com.telrevio.moldel.DownloadEntity;
import com.telrevio.moldel.DwonloadScaleEntity;
import com.telrevio.moldel.ElectronicScaleUserInfoEntity;
import com.telrevio.moldel.HXFriendsEntity;
import com.telrevio.moldel.HXMessageFailEntity;
import com.telrevio.moldel.HxFriendsApplyEntity;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.PushSoft;
import com.telrevio.moldel.ScaleOnceData;
import com.telrevio.moldel.SleepDataDownloadEntity;
import com.telrevio.moldel.SleepDuration;

public class DCSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "SportsData_Iwown.sqlite.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops every listed table, so
	 * stored rows are lost on each version bump.
	 */
	private static final int DATABASE_VERSION = 11;
	private Class<?>[] modelClasses = {LocalSport.class, DownloadEntity.class,
            ScaleOnceData.class, ElectronicScaleUserInfoEntity.class,
    		DwonloadScaleEntity.class,ClockEntity.class,
    		HXMessageFailEntity.class,HXFriendsEntity.class,HxFriendsApplyEntity.class
	};
	private Class<?>[] modelClasses2 = {SleepDuration.class, SleepDataDownloadEntity.class,
			Day_0x23.class,PushSoft.class,TrackPoint.class,Track.class};
	private static DCSQLiteOpenHelper mInstance = null;
	public Context mContext;

	/**
	 * Lazy singleton guarded by the class lock; only the first caller's context is kept, and later
	 * contexts are ignored.
	 */
	public static synchronized DCSQLiteOpenHelper getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new DCSQLiteOpenHelper(context);
		}

		return mInstance;
	}

	public DCSQLiteOpenHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here triggers onCreate or onUpgrade before mContext is assigned; the upgrade's
		// Handler reads mContext only when its message is handled.
		getWritableDatabase().enableWriteAheadLogging();
		mContext = context;
	}

	public DCSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Deletes the database file by name and returns whether Context.deleteDatabase removed it;
	 * mInstance is left as it was.
	 */
	public boolean deleteDataBase(Context context) {
		return context.deleteDatabase(DATABASE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SQLiteHelper.createTablesByClasses(db,modelClasses2);
		dropBaseDataTable(db);
		createBaseDataTable(db);
		// Recreate the default clock entries once the tables exist
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					ClockDAO clockDAO = (ClockDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.CLOCK_DATA);
					for(int i=1;i<7;i++)
					clockDAO.insert(new ClockEntity(i,1));
				}
				super.handleMessage(msg);
			};
		};
		// The message is handled on the Looper of the thread running the upgrade, so the
		// ClockEntity(i, 1) rows for i = 1 to 6 are inserted through ClockDAO after onUpgrade has
		// returned.
		mHandler.sendEmptyMessage(1);
	}

	public void createBaseDataTable(SQLiteDatabase db) {
		Class<?>[] models = {LocalSport.class, DownloadEntity.class,
				ScaleOnceData.class,ElectronicScaleUserInfoEntity.class,
				DwonloadScaleEntity.class,ClockEntity.class,SleepDuration.class,
				SleepDataDownloadEntity.class,HXMessageFailEntity.class,HXFriendsEntity.class,
				HxFriendsApplyEntity.class,Day_0x23.class,PushSoft.class,TrackPoint.class,Track.class};
		SQLiteHelper.createTablesByClasses(db, models);

	}
	
	public void dropBaseDataTable(SQLiteDatabase db){

		for (Class<?> clazz : 
				new Class<?>[] {LocalSport.class, DownloadEntity.class,
				ScaleOnceData.class,ElectronicScaleUserInfoEntity.class,
				DwonloadScaleEntity.class,ClockEntity.class,SleepDuration.class,
				SleepDataDownloadEntity.class,HXMessageFailEntity.class,HXFriendsEntity.class,
				HxFriendsApplyEntity.class,Day_0x23.class,PushSoft.class,TrackPoint.class,Track.class}) {
			// Every class here must carry the Table annotation, because getAnnotation returns null
			// otherwise and the loop throws before it drops the remaining tables.
			db.execSQL("DROP TABLE IF EXISTS " + clazz.getAnnotation(Table.class).name());
		}
	}

	private Handler mHandler ;
}
