/*
 * Stores downloaded sport records for the logged-in user. Each element of the datas array becomes
 * a DownloadEntity keyed by its day and the UserConfig user name. If DownloadSportDAO already
 * holds that day, the stored row is replaced only when the new record has more steps, so a day
 * keeps its highest step count across repeated downloads. Returns 0 once all elements are handled.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.moldel.DownloadEntity;
import com.telrevio.moldel.UserConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJsonParse implements IJsonParse {

	@Override
	public int parse(Context context, String jsonString) throws JSONException {
		DownloadSportDAO downSportDAO = (DownloadSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		JSONObject dataJson = new JSONObject(jsonString);
		
		JSONArray jsonArr = dataJson.getJSONArray("datas");
		for (int i = 0; i < jsonArr.length(); i++) {
			DownloadEntity downLoadEntity = new DownloadEntity();
			JSONObject jsonObj = (JSONObject) jsonArr.get(i);
			String time = jsonObj.getString("time");
			// time must start with twelve digits laid out as yyyyMMddHHmm: characters 0-3 give the
			// year, 4-5 the month, 6-7 the day, 8-9 the hour and 10-11 the minute, and characters
			// 0-7 form the date key.
			int year = Integer.parseInt(time.substring(0, 4));
			int month = Integer.parseInt(time.substring(4, 6));
			int day = Integer.parseInt(time.substring(6, 8));
			int hour = Integer.parseInt(time.substring(8, 10));
			int minutes = Integer.parseInt(time.substring(10, 12));
			downLoadEntity.setYear(year);
			downLoadEntity.setMonth(month);
			downLoadEntity.setDay(day);
			downLoadEntity.setHour(hour);
			downLoadEntity.setMinute(minutes);
			downLoadEntity.setDate(time.substring(0, 8));
			downLoadEntity.setStep(jsonObj.getInt("step"));
			downLoadEntity.setDist(Float.parseFloat(jsonObj.getString("dist")));
			downLoadEntity.setCalos(Float.parseFloat(jsonObj.getString("calos")));
			downLoadEntity.setSportDua(jsonObj.getInt("sportDua"));
			downLoadEntity.setEmail(UserConfig.getInstance(context).getUserName());
			//先查询是不是存在，存在的情况下就做好处理，进行升级的操作
			if(downSportDAO.queryDatabyDate(time.substring(0, 8), UserConfig.getInstance(context).getUserName())){
				// Example: with 3000 steps stored and 4500 incoming, the old row is deleted and
				// the new one inserted; with 2000 incoming, the record is skipped.
				if(downSportDAO.queryDatabyDateStep(time.substring(0, 8), UserConfig.getInstance(context).getUserName())<downLoadEntity.getStep()){
					downSportDAO.deleteDatabyDate(time.substring(0, 8), UserConfig.getInstance(context).getUserName());
					downSportDAO.insert(downLoadEntity);
				}
			}else{
				downSportDAO.insert(downLoadEntity);
			}
		}
		return 0;
	}

}
