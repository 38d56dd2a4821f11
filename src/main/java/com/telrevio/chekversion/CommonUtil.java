/*
 * Picks a storage root: when getExternalStorageState reports MEDIA_MOUNTED it returns the external
 * storage path plus a slash, otherwise the data directory path plus "/data/".
 */
package com.telrevio.chekversion;

import android.os.Environment;

public class CommonUtil {


	 /**判断SD卡是否已挂载 

	*/

	public static boolean hasSDCard()
	{

	 return android.os.Environment.getExternalStorageState().equals(

	android.os.Environment.MEDIA_MOUNTED);

	}

	/**获取项目在手机或者SD卡里面的根目录文件夹*/

	public static String getRootFilePath()

	{

	 if(hasSDCard()){

	  return android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/";//filePath:/sdcard/

	 }else{

	  return android.os.Environment.getDataDirectory().getAbsolutePath()+"/data/"; //filePath: /data/data/

	 }

	}

}
