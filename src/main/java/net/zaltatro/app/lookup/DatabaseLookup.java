/*
 * Answers city-name and MAC-vendor queries from a SQLite file named lys.db. The singleton's
 * constructor copies this file once from the app assets into AppUtil's database directory. Each
 * query checks that the file exists, opens it through the app context, reads one column from the
 * first matching row and closes the cursor and database. Until getInstance has run the copy,
 * queries return empty or null results.
 */
package net.zaltatro.app.lookup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.IoUtils;
import net.zaltatro.app.log.LogWriter;

public class DatabaseLookup implements NameLookup {
	private static DatabaseLookup instance = null;
	
	private DatabaseLookup(){
		copyDatabaseFromAssets();
	}
	
	public static DatabaseLookup getInstance(){
		synchronized(DatabaseLookup.class){
			if(null == instance)
				instance = new DatabaseLookup();
		}
		return instance;
	}
	
	/**
	 * mkdir creates only the last directory level, so the parent path must already exist. An
	 * existing lys.db is never overwritten. On an IOException the partial file is deleted so that
	 * a later attempt can copy it again, and the method returns false.
	 */
	private boolean copyDatabaseFromAssets(){
		String path = AppUtil.getDatabasePath();
		File file = new File(path);
		if(!file.exists()){
			boolean isTrue = file.mkdir();
			if(AppUtil.isDebug())
				LogWriter.getInstance().debug("databases file mkdir: "+isTrue);
		}
		
		file = new File(path, "lys.db");
		if(file.exists()){
			if(AppUtil.isDebug())
				LogWriter.getInstance().debug("databases file is exist");
		}else{
			InputStream inStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				inStream = AppUtil.getAppContext().getAssets().open("lys.db");
				fileOutputStream = new FileOutputStream(file);
				// Copies in 1 KB chunks until read returns -1.
				byte[] read = new byte[1024];
				int length = -1;
				while( (length = inStream.read(read)) != -1){
					fileOutputStream.write(read, 0, length);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				IoUtils.closeQuietly(inStream);
				IoUtils.closeQuietly(fileOutputStream);
				file.delete();
				return false;
			}
			if(AppUtil.isDebug())
				LogWriter.getInstance().debug("copy databases file success");
		}
		
		return true;
	}
	
	@Override
	public String getCityChineseName(String enCity) {
		String name = "";
		String path = AppUtil.getDatabasePath();
		File file = new File(path,"lys.db");
		if(!file.exists()){
			LogWriter.getInstance().error("db file is not exist, did you initialize ?");
			return name;
		}
		
		SQLiteDatabase sql = AppUtil.getAppContext().openOrCreateDatabase("lys.db", Context.MODE_PRIVATE, null);
		if(null == sql){
			LogWriter.getInstance().error("open db file fail");
			return name;
		}
		
		Cursor cursor = sql.query("citypy", new String[]{"city_cn"}, "city_en=?", new String[]{enCity}, null, null, null);
		if(null == cursor){
			LogWriter.getInstance().error("query city cn name, cursor is empty");
			return name;
		}
		if(!cursor.moveToFirst()){
			LogWriter.getInstance().error("query city cn name, cursor is empty");
			cursor.close();
			sql.close();
			return name;
		}
		name = cursor.getString(cursor.getColumnIndex("city_cn"));
		if(AppUtil.isDebug())
			LogWriter.getInstance().debug("query city name, en: "+enCity+", cn: "+ name);
		
		if(null != cursor)
			cursor.close();
		
		if(sql != null){
			sql.close();
		}
		
		return name;
	}

	/**
	 * Callers must pass a string that DigitUtil.isMacAddress accepts, otherwise it throws
	 * IllegalArgumentException. Hyphens become colons, and the first 8 characters are uppercased,
	 * so "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC".
	 */
	private String normalizeMac(String mac){
		if(!DigitUtil.isMacAddress(mac))
			throw new IllegalArgumentException("it is a mac address ?");
		
		String temp = mac;
		if(temp.contains("-"))
			 temp = temp.replace("-", ":");
		return temp.substring(0, 8).toUpperCase();
	}
	
	private boolean isValidMac(String mac){
		// The pattern describes exactly three uppercase hex pairs joined by colons, the form that
		// normalizeMac produces.
		String regex = "([A-F0-9]{2}[:]){2}[A-F0-9]{2}";
		return DigitUtil.matches(regex, mac);
	}
	
	@Override
	public String getCompanyByMac(String mac) {
		String company = "";
		if(DigitUtil.isMacAddress(mac)){
			mac = normalizeMac(mac);
		}
		mac = mac.toUpperCase();
		if(!isValidMac(mac)){ 
			LogWriter.getInstance().error("query company by mac ,this mac error");
			return company;
		}
		
		String path = AppUtil.getDatabasePath();
		File file = new File(path,"lys.db");
		if(!file.exists()){
			LogWriter.getInstance().error("db file is not exist, did you initialize ?");
			return null;
		}
		
		SQLiteDatabase sql = AppUtil.getAppContext().openOrCreateDatabase("lys.db", Context.MODE_PRIVATE, null);
		if(null == sql){
			LogWriter.getInstance().error("open db file fail");
			return null;
		}
		
		Cursor cursor = sql.query("mac_company", new String[]{"company"}, "mac=?", new String[]{mac}, null, null, null);
		if(null == cursor){
			LogWriter.getInstance().error("query company , cursor is empty");
			return null;
		}
		if(!cursor.moveToFirst()){
			LogWriter.getInstance().error("query company , cursor is empty");
			cursor.close();
			sql.close();
			return null;
		}
		company = cursor.getString(cursor.getColumnIndex("company"));
		
		if(AppUtil.isDebug())
			LogWriter.getInstance().debug("query company -> "+company);
		
		if(null != cursor)
			cursor.close();
		
		if(sql != null){
			sql.close();
		}
		
		return company;
	}

}
