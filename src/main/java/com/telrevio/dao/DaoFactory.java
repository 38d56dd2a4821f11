/*
 * Hands out one cached DAO per numeric kind from a single process-wide factory. getInstance builds
 * the factory on its first call and keeps that first Context; getDAO then looks the kind up in
 * daoMap and, on a miss, builds the matching DAO around the helper from
 * DCSQLiteOpenHelper.getInstance, stores it, and returns that same object on every later call for
 * the kind. The result is typed IBaseDAO<?, ?>, so callers must cast to the concrete class, such
 * as ClockDAO for CLOCK_DATA, to reach kind-specific methods.
 */
package com.telrevio.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.gps.dao.TrackDao;
import com.telrevio.gps.dao.TrackPointDao;
import com.telrevio.sqlite.DCSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public final class DaoFactory {
	
	
	/**
	 * Keys for getDAO and daoMap; each value selects exactly one DAO class in the switch below.
	 */
	public static final int LOCAL_SPORT_DATA = 0;
	public static final int DOWNLOAD_SPORT_DATA = 1;
	public static final int WEIGHT_DATA = 2;
	public static final int WEIGHT_USER_DATA = 3;
	public static final int WEIGHT_DOWNLOAD_DATA = 4;
	public static final int CLOCK_DATA = 5;
	public static final int SLEEP_DURATION_DATA = 6;
	public static final int SLEEP_DOWNLOAD_DATA = 7;
	public static final int DIALOY_SPORT_DATA = 8;
	public static final int HX_FRIENDS_LIST_DATA = 9;
	public static final int HX_APPLY_FRIENDS = 10;
	public static final int TRACKPOINT_DATA = 11;
	public static final int TRACK_DATA = 12;
	public static final int SOFT_PUSH = 15;
	
	

	
	
	
	
	/**
	 * Set only by the first getInstance call; a later call with another Context does not replace
	 * it.
	 */
	private Context context;
	private static DaoFactory instance;
	private SQLiteOpenHelper sqliteOpenHelper;
	private  Map<Integer, IBaseDAO<?, ?>> daoMap;
	
	/**
	 * 构造方法
	 * @param context
	 */

	private DaoFactory(Context context) {
		super();
		this.context = context;
		daoMap = new HashMap<Integer, IBaseDAO<?, ?>>();
		sqliteOpenHelper = DCSQLiteOpenHelper.getInstance(context);
	}
    
	

	/**
	 * 单例模式获取实例
	 * @param context
	 * @return
	 */
	public synchronized static DaoFactory getInstance(Context context) {
		// The synchronized method keeps two threads from both seeing null and building two
		// factories.
		if (instance == null) {
			instance = new DaoFactory(context);
		}
		return instance;
	}
	/**
	 * 通用DAO对外接口，所有业务上的DAO请使用该接口
	 * @param flag
	 * @return
	 */
	
	public  IBaseDAO<?, ?> getDAO(int flag) {
		
		
			IBaseDAO<?, ?> dao = daoMap.get(flag);
			
			if(dao == null) {
				// Fetched again before each new DAO is built, so that DAO gets whatever helper
				// DCSQLiteOpenHelper.getInstance returns at that moment.
				sqliteOpenHelper = DCSQLiteOpenHelper.getInstance(context);
				switch (flag) {
				case DOWNLOAD_SPORT_DATA:
					dao = new DownloadSportDAO(sqliteOpenHelper);
					break;
				case LOCAL_SPORT_DATA:
					dao = new LocalSportDAO(sqliteOpenHelper);
					break;
				case WEIGHT_DATA:
					dao = new WeightDAO(sqliteOpenHelper);
					break;
				case WEIGHT_USER_DATA:
					dao = new WeightUserDAO(sqliteOpenHelper);
					break;
				case WEIGHT_DOWNLOAD_DATA:
					dao = new DownloadScaleDAO(sqliteOpenHelper);
					break;
				case CLOCK_DATA:
					dao = new ClockDAO(sqliteOpenHelper);
					break;
				case SLEEP_DURATION_DATA:
					dao = new SleepDuaDAO(sqliteOpenHelper);
					break;
				case SLEEP_DOWNLOAD_DATA:
					dao = new DownloadSleepDataDAO(sqliteOpenHelper);
					break;
				case DIALOY_SPORT_DATA:
					dao = new DialySportDAO(sqliteOpenHelper);
					break;
				case HX_FRIENDS_LIST_DATA:
					dao = new HxFriendsDAO(sqliteOpenHelper);
					break;
				case HX_APPLY_FRIENDS:
					dao = new HxFriendsApplyDAO(sqliteOpenHelper);
					break;
				case TRACKPOINT_DATA:
					dao = new TrackPointDao(sqliteOpenHelper);
					break;
				case TRACK_DATA:
					
					dao = new TrackDao(sqliteOpenHelper);
					
					break;
				case SOFT_PUSH:
					dao = new SoftPushDAO(sqliteOpenHelper);
					break;
				}
				// A flag matched by no case leaves dao null; nothing is cached and null is
				// returned, e.g. getDAO(13) returns null and the next call with 13 goes through
				// the switch again.
				if (dao != null) {
					daoMap.put(flag, dao);
				}
			}
		    
			return dao;
	}

}
