/*
 * Copies a bundled SQLite city database from a raw resource to external storage the first time it
 * is needed, opens it, and looks up a city id by district name. The constructor opens the database
 * once into the shared field, which the query, isOpen and close then use. If copying or opening
 * throws, the error is only logged and the field stays null, which isOpen reports as false.
 */
package com.tt.love_agriculture.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.tt.love_agriculture.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WeatherDBHelper {
	SQLiteDatabase database;
	/**
	 * Directory under the external storage root; the database file lives directly inside it.
	 */
	private final String DATABASE_PATH= Environment.getExternalStorageDirectory().getAbsolutePath()+"/yxan_weather";
	private final String DATABASE_CITYLIST="weahter_all_city.db";
	Context context;
	
	public WeatherDBHelper(Context context) {
		this.context=context;
		database=openDatabase();
	}
	
	/**
	 * 打开数据库
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase obj=null;
		try {
			String databaseFilename = DATABASE_PATH+"/"+DATABASE_CITYLIST;
			File dir = new File(DATABASE_PATH);
			// mkdir creates only this last directory level, so the storage root must already
			// exist.
			if (!dir.exists())
				dir.mkdir();
			// The resource is copied only when the file is absent; the copy goes to a temporary
			// file that is renamed into place only once it is complete.
			if(!(new File(databaseFilename)).exists()){
				File tmpFile=new File(databaseFilename+".tmp");
				InputStream iStream=context.getResources().openRawResource(R.raw.weather_all_city);
				FileOutputStream fos=null;
				try {
					fos=new FileOutputStream(tmpFile);
					byte[]buf=new byte[8192];
					int count=0;
					// read returns -1 at end of stream, which ends the loop; each pass writes
					// exactly the bytes just read.
					while ((count=iStream.read(buf))>0) {
						fos.write(buf, 0, count);
					}
				} finally {
					// The nested finally closes the resource stream even if closing the output
					// stream throws.
					try {
						if (fos!=null)
							fos.close();
					} finally {
						iStream.close();
					}
				}
				if (!tmpFile.renameTo(new File(databaseFilename)))
					throw new IOException("rename failed");
			}
			// Reached only after the file exists; any earlier exception skips this, so obj stays
			// null.
			obj=SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		} catch (Exception e) {
			Log.v("ccc", "打开数据库异常");
		}
		return obj;
	}
	
	/**
	 * 搜索城市
	 */
	public String QuerySearchCity(String name){
		// The name is matched as a substring, e.g. "abc" becomes the pattern "%abc%".
		Cursor cursor=database.rawQuery("select * from city where district like ?", new String[]{"%"+name+"%"});
		// Fixed fallback id, returned unchanged when no district matches.
		String cityid="101070101";
		cursor.moveToFirst();
		if (cursor.getCount()>0) {
			// Only the first matching row is used; with several matches, which one comes first is
			// not set by the query.
			cityid=cursor.getString(cursor.getColumnIndex("id"));
		}
		cursor.close();
		return cityid;
	}
	
	/**
	 * 判断数据库是否打开
	 */
	public boolean isOpen(){
		if (database!=null&&database.isOpen()) {
			return true;
		}
		return false;
	}
	
	public void close(){
		if (database!=null) {
			database.close();
		}
	}
}
