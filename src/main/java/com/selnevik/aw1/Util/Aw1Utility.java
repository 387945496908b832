/*
 * Static helpers for Wi-Fi info, key-value preferences, time formatting, zero-padding, binary
 * conversion and a gateway reachability check. Every preference read and write opens the same file
 * named by Aw1Constant.FileSp. Every write commits synchronously, so a value is stored before the
 * call returns. Time helpers use the device default zone and locale except where a zone is set
 * explicitly.
 */
package com.selnevik.aw1.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnevik.MainApplication;
import com.selnevik.utils.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class Aw1Utility {
	
	

	/**
	 * Returns "" when the Wi-Fi service or connection info is unavailable.
	 */
	public static String GetCurrentWifi() {

		String result = "";
		WifiInfo wifiInfo;
		WifiManager wifiManager = (WifiManager) MainApplication.getInstance()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				result = wifiInfo.getSSID();
				// getSSID reports a UTF-8 name wrapped in double quotes, so "\"Home\"" becomes
				// Home. A name of two characters or fewer is left as is.
				if (result.length() > 2 && result.startsWith("\"")
						&& result.endsWith("\"")) {
					result = result.substring(1, result.length() - 1);
				}
			}
		}
		return result;
	}
	

	//保存当前用户登陆的UID
		public static void saveuid(String uid){
			SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
			Editor eddata = userdata.edit();
			eddata.putString("UID",uid);	    	
	    	// commit() writes to disk on the calling thread. Its boolean result is ignored, so a
	    	// failed write goes unnoticed.
	    	eddata.commit();	
		}	
		
		public static String getuid(){
			SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
			// An empty string, not null, is returned when no uid was saved.
			String uid = userdata.getString("UID", "");
			return uid;	
		}	
		
		//保存当前用户登陆的USR
		public static void saveusr(String usr){
			SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
			Editor eddata = userdata.edit();
			eddata.putString("USR",usr);
			eddata.commit();
		}	
		
		public static String getusr(){
			SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
			String uid = userdata.getString("USR", "");
			return uid;
		}	
		
		//保存字符串
				public static void saveString(String name,String uid){
					SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
					Editor eddata = userdata.edit();
					eddata.putString(name,uid);	    	
			    	eddata.commit();	
				}	
				
				public static String getString(String name){
					SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
					String uid = userdata.getString(name, "");
					return uid;	
				}	
				
				
				public static void saveInt(String name,int uid){
					SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
					Editor eddata = userdata.edit();
					eddata.putInt(name,uid);	    	
			    	eddata.commit();	
				}	
				
				public static int getInt(String name){
					SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
					// Returns 0 both for a missing key and for a stored 0.
					int uid = userdata.getInt(name, 0);
					return uid;	
				}	
				
				public static void saveLong(String name,long value){
					SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
					Editor eddata = userdata.edit();
					eddata.putLong(name,value);	    	
			    	eddata.commit();	
				}	
				
				public static long getLong(String name){
					SharedPreferences userdata= MainApplication.getInstance().getSharedPreferences(Aw1Constant.FileSp, Context.MODE_PRIVATE);
					long uid = userdata.getLong(name, 0);
					return uid;	
				}	

                //获取当前时间
				public static String getCurrentTime(){
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
					Calendar calendar = Calendar.getInstance();
					//0-6 代表周日到周六
					int data = calendar.get(Calendar.DAY_OF_WEEK) - 1;
					// Calendar counts Sunday as 1, so after the minus one Sunday is 0 and is
					// remapped to 7. The suffix therefore runs from " #1" on Monday to " #7" on
					// Sunday.
					if(data==0){
						data = 7;
					}
					String str = df.format(new Date());
					return str+" #"+String.valueOf(data);
				}
	
                
                public static String getLocalLanguage() {
                	
                 	Locale aLocale = Locale.getDefault();
            		String Language = aLocale.getLanguage();
            		return Language;
				}
				
				
				public static String getTimeZone(){
				    TimeZone tz = TimeZone.getDefault();  
	                // For a short name in GMT form such as GMT+08:00 the result is +08:00. A name
	                // without GMT is returned unchanged.
	                String aTimeZone = tz.getDisplayName(false, TimeZone.SHORT);
	        	    return aTimeZone.replace("GMT", "");
				}
		        
				/**
				 * 获取当前系统时间.秒
				 */
				
			public static long getUnixTime() {

				// Whole seconds since the epoch, with the milliseconds truncated.
				long unixTime = System.currentTimeMillis() / 1000L;

				return unixTime;

			}

			/**
			 * 获取格林威治时间
			 */
			
			public static long getGMTUnixTimeByCalendar() {
				long unixTime = 0L;

				java.util.Calendar calDate = java.util.Calendar.getInstance();
				long lSysTime = calDate.getTimeInMillis();

				// getTimeInMillis() is already epoch-based, that is GMT, in milliseconds.
				unixTime = lSysTime;

				// The value is in milliseconds, unlike getUnixTime, which returns seconds.
				return unixTime;

			}

			/* 
			 * 获取指定时区的当前时间 
			 */

			public static String getFormatedDateString(float timeZone) {

				// Offsets outside -12 to +13 hours fall back to 0, that is UTC.
				if (timeZone > 13.0f || timeZone < -12.0f) {

					timeZone = 0;

				}
				// Fractional hours are kept, so 5.5 gives 19,800,000 ms.
				int offset = (int) (timeZone * 60 * 60 * 1000);
				String[] availableIds = TimeZone.getAvailableIDs(offset);
				TimeZone timezone = null;
				if (availableIds.length == 0) {
					timezone = TimeZone.getDefault();
				} else {
					// The first zone id with that raw offset names a SimpleTimeZone that has no
					// DST rules, so the offset is fixed.
					timezone = new SimpleTimeZone(offset, availableIds[0]);
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				sdf.setTimeZone(timezone);

				try {
					sdf.parse(sdf.format(new Date()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Formats the current time as yyyyMMddHHmmss in the chosen zone.
				return sdf.format(new Date());
			}
				
		public static String Alarm_Content(int pid){
			return null;
	    }
		
		/**
		 * Type 3 maps to 5, and every other value maps to 4.
		 */
		public static int Alarm_TypeIcon(int a_type){
			int type=4;
			
			switch (a_type) {
			case 3:
				type = 5;
				break;
			default:
				type = 4;
				break;
			}
			return type;
	    }
		
		/**
		 * "arm" gives 0 and "disarm" gives 1, and anything else gives 2. A null argument throws a
		 * NullPointerException.
		 */
		public static int Alarm_ModeIcon(String pid){
			int text;
			if(pid.equals("arm")){
				text = 0;
                 }
			else if(pid.equals("disarm")){
				text = 1;
                 }
			else {
				text = 2;
                 }
			return text;
	    }

		public static String getHistoryWeek(int pid){
			return null;
	    }
		
		public static String getWeek(String temp){
			return temp;
	    }
		
		 public static String getUnixtoTime(long datetimes){

			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			  // The input is in seconds and is scaled by 1000 to milliseconds, then formatted in
			  // the default zone.
			  String currentDate = sdf.format(Long.valueOf(datetimes*1000));
			  return currentDate;
		 }
		 
		 public static String getUnixtoTime2(long datetimes){
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss",Locale.getDefault());
			  String currentDate = sdf.format(Long.valueOf(datetimes*1000));
			  return currentDate;
		 }

		  public static int getUnixtoWeek(long datetimes){
              String currentDate="";
              Calendar calendar = Calendar.getInstance();
              try {
            	  SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	  currentDate = sdf.format(Long.valueOf(datetimes*1000));
				  // The time is formatted and parsed back in the default zone. If parsing fails,
				  // the calendar keeps the current time.
				  calendar.setTime(sdf.parse(currentDate));
              } catch (ParseException e) {
            	  e.printStackTrace();
              }
			  //0-6 代表周日到周六
			  int data = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			  // Unlike getCurrentTime, Sunday stays 0 here, so the range is 0 for Sunday to 6 for
			  // Saturday.
			  return data;	  
		  }
		  
		  public static String getTimer(int values){
            String values2 ="";
            // Pads to four digits: 5 gives "0005", 42 gives "0042" and 123 gives "0123". Values of
            // 960 and above are returned without padding.
            if(values>=100&&values<960){
            	values2 ="0"+values;
            }else if (values>=10&&values<100) {
            	values2 ="00"+values;
			}else if (values<10){
				values2 ="000"+values;
			}else {
				values2 =""+values;
			}
			return values2;
		  }
		  
		  public static String getchanges(String values){
	            String values2 ="";
	            // Left-pads with zeros to seven characters, so "123" gives "0000123". Longer
	            // strings are returned unchanged.
	            if(values.length()<7){
	            	for (int i=0; i<7-values.length();i++){
	            		 values2 += "0";
	            	}
	            }
	            return values2+values;
			  }
		  
		  public static String getChangeStr(int values){
			   String values2 = "";
		      // 0 gives "000" and 5 gives "05", so values under 10 get only one leading zero. 42
		      // gives "042", and 100 and above are unchanged.
		      if(values==0){
		    	   values2 = "000";
		       }else if(values<100){
		    	   values2 = "0"+values;
		       }else{
		    	   values2 = ""+values;
		       }
			   return values2;
		  }
		  
		  
            //数字转二进制
		  public static String gettoBinary(int values){
             // Negative values produce their full 32-bit two's-complement form.
             return Integer.toBinaryString(values);
		  }
		  
		  //二进制转十进制
		  public static int gettoInt(String values){
             // Throws NumberFormatException for an empty string or any character other than 0 and
             // 1.
             return Integer.parseInt(values,2);
		  }
		  
		  
		  public static final boolean NetWorkPing() 
		  { 
              String result = null; 
              try { 
                     String ip = getWifiGatewayAddress();
                     // the address is passed as a single argument so it cannot add ping options
                     Process p = Runtime.getRuntime().exec(
                             new String[] {"ping", "-c", "3", "-w", "100", ip}); 

                     // waitFor blocks the calling thread until ping exits or reaches its -w
                     // deadline. Only exit status 0 counts as reachable.
                     int status = p.waitFor(); 

                     if (status == 0){ 
                            result = "success"; 
                            return true; 
                      } else { 
                            result = "failed";  
                      } 
               } catch (IOException e) { 
                     result = "IOException"; 

             } catch (InterruptedException e) { 
                   result = "InterruptedException";

             } finally{ 
            	 // Runs on every path, including the early true return. The result string exists
            	 // only for this log line.
            	 Log.d("----result---","result = " + result);
		    }
			 return false; 

           } 

		  private static String getWifiGatewayAddress() {
			  WifiManager wifiManager = (WifiManager) MainApplication.getInstance()
					  .getSystemService(Context.WIFI_SERVICE);
			  // A missing manager, missing DHCP info or zero gateway yields "". That empty string
			  // is then passed to ping as is.
			  if (wifiManager == null || wifiManager.getDhcpInfo() == null
					  || wifiManager.getDhcpInfo().gateway == 0) {
				  return "";
			  }
			  int g = wifiManager.getDhcpInfo().gateway;
			  // DhcpInfo stores the first octet in the lowest byte, so 0x0101A8C0 becomes
			  // 192.168.1.1.
			  return (g & 0xff) + "." + ((g >> 8) & 0xff) + "." + ((g >> 16) & 0xff) + "." + ((g >> 24) & 0xff);
		  }
}
