/*
 * Turns a server answer holding a "datas" array into rows of the downloaded sleep table for the
 * signed-in account. Each element's time is cut into year, month, day and a yyyyMMdd date, and its
 * deep and light sleep values are copied. The night's existing row is deleted before the new one
 * is inserted, so downloading a night again replaces it.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSleepDataDAO;
import com.telrevio.moldel.SleepDataDownloadEntity;
import com.telrevio.moldel.UserConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the downloaded nights (time yyyyMMdd0000, hours of deep and light sleep) in the
 * downloaded sleep table, one row per night of the account.
 */
public class DownloadSleepDataJsonParse implements IJsonParse {

	@Override
	public int parse(Context context, String jsonString) throws JSONException {
		DownloadSleepDataDAO sleepDAO = (DownloadSleepDataDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);
		String email = UserConfig.getInstance(context).getUserName();
		JSONArray jsonArr = new JSONObject(jsonString).getJSONArray("datas");
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			String time = jsonObj.getString("time");
			SleepDataDownloadEntity entity = new SleepDataDownloadEntity();
			// Characters 0 to 3 give the year, 4 to 5 the month and 6 to 7 the day; the trailing
			// 0000 is ignored. A time shorter than eight characters throws
			// StringIndexOutOfBoundsException, not JSONException.
			entity.setYear(Integer.parseInt(time.substring(0, 4)));
			entity.setMonth(Integer.parseInt(time.substring(4, 6)));
			entity.setDay(Integer.parseInt(time.substring(6, 8)));
			entity.setDate(time.substring(0, 8));
			entity.setDeepSleepTime((float) jsonObj.getDouble("deepsleep"));
			entity.setLightSleepTime((float) jsonObj.getDouble("lightsleep"));
			entity.setEmail(email);
			sleepDAO.deleteDatabyDate(time.substring(0, 8), email);
			sleepDAO.insertSport(entity);
		}
		return 0;
	}
}
