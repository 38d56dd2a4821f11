package com.telrevio.chekversion;

import com.telrevio.common.ZeronerApplication;

import java.io.File;

public class FileManager {
	private static String PATH="zeroner";
	
	
	public static String getDelPath(){
		 if(CommonUtil.hasSDCard()){
			  // On external storage the folder is created if absent and the path ends with "/", so
			  // callers see "<root>zeroner/".
			  return exists(CommonUtil.getRootFilePath()+PATH+"/");//filePath:/sdcard/
			 }else{
				 // Without a card the path, in the app's own files folder, has no trailing slash and the
				 // directory is not created.
				 return ZeronerApplication.getInstance().getFilesDir().getPath()+"/"+PATH; //filePath: /data/data/<package>/files/
			 }
	}
	private static String exists(String path){
		// mkdirs result is ignored, so the returned path may still not exist if creation fails.
		if(!new File(path).exists()){
			new File(path).mkdirs();
		}
		return path;
	}
}
