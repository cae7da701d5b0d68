/*
 * Context wrapper that places database files in a directory on external storage when it is
 * mounted, and falls back to the wrapped context's default path otherwise. Both
 * openOrCreateDatabase overloads open whichever file getDatabasePath returns.
 */
package com.elnoren.email.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SdCardDatabaseContext extends ContextWrapper {
	
	public SdCardDatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		//判断是否存在sd卡
		boolean sdExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if(!sdExist){//如果不存在,  
			Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");  
			return super.getDatabasePath(name);
		}else{//如果存在  
			//获取sd卡路径  
			String dbDir = Environment.getExternalStorageDirectory().toString();
			dbDir += "/chaoxingdb";
			String dbPath = dbDir + "/" + name;
			File  dirFile = new File(dbDir);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			// The file is created empty up front. If createNewFile returns false or throws, the
			// method falls back to the default path instead of returning a missing file.
			boolean isFileCreateSuccess = false;
			File dbFile = new File(dbPath);
			if (!dbFile.exists()) {
					try {
						isFileCreateSuccess = dbFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}else{
				isFileCreateSuccess = true;
			}  
			if(isFileCreateSuccess){
				return dbFile;
			}else{
				return super.getDatabasePath(name);
			}
		}
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// The mode and factory arguments do not affect the open; the file is opened with no cursor
		// factory.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}
	@Override
	public SQLiteDatabase openOrCreateDatabase(  
			String name, int mode, SQLiteDatabase.CursorFactory factory,  
			DatabaseErrorHandler errorHandler) {  
		File f = getDatabasePath(name);
		return SQLiteDatabase.openOrCreateDatabase(f,null );
	}  
}
