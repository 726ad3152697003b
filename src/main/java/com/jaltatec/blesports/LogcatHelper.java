/*
 * Captures this process's logcat output into a daily file, using a background thread. getInstance
 * builds the single helper. The helper picks external storage when it is mounted, otherwise the
 * app's internal files directory, and creates the log folder. start builds a LogDumper, which
 * first deletes the file from five days back and then opens today's file for appending. Its run
 * loop reads logcat and writes matching lines until stop clears its flag. The path is a static
 * field that init fills, so init must run before any dumper is built.
 */
package com.jaltatec.blesports;

import android.content.Context;
import android.os.Environment;

import com.jaltatec.blesports.util.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogcatHelper{
	/**
	 * Created by the first getInstance call, whose Context decides the log directory for the rest
	 * of the process lifetime.
	 */
	private static LogcatHelper INSTANCE = null;

	private static String LOG_PATH_SDCARD_DIR = Constants.APP_DIR + File.separator + "log";// log日志存放路径

	/**
	 * getDateBefore subtracts this many days from today, and delFile removes only the file dated
	 * exactly that far back.
	 */
	private static int SDCARD_LOG_FILE_SAVE_DAYS = 5;// sd卡中日志文件的最多保存天数

	private static String PATH_LOGCAT;// 日志文件在sdcard中的路径

	private LogDumper mLogDumper = null;

	private int mPId;

	private Date today;

	/**
	 * 初始化目录
	 * */
	public void init(Context context)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{// 优先保存到SD卡中
			PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + LOG_PATH_SDCARD_DIR;
		}
		else
		{// 如果SD卡不存在或无法使用，则无法把异常信息写入SD卡
			PATH_LOGCAT = context.getFilesDir().getAbsolutePath()+ File.separator + LOG_PATH_SDCARD_DIR;
		}		
		File file = new File(PATH_LOGCAT);
		if (!file.exists())
		{
			file.mkdirs();
		}
	}

	/**
	 * 启动单例模式，运行日志
	 * */
	private LogcatHelper(Context context) {
		init(context);
		// The pid is kept as text and later matched against each logcat line, so only lines
		// containing this process id reach the file.
		mPId = android.os.Process.myPid();
	}

	public static LogcatHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LogcatHelper(context);
		}
		return INSTANCE;
	}
	public void start(){
		// stop nulls the dumper, so the next start builds a new one. That reruns the old-file
		// deletion and opens the file for the current date.
		if (mLogDumper == null)
			mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
		mLogDumper.start();
		today = new Date();
	}
	public void stop(){
		if(mLogDumper!=null){
			mLogDumper.stopLogs();
			mLogDumper=null;
		}
	}
	private class LogDumper extends Thread {

		private Process logcatProc;
		private BufferedReader mReader = null;
		private volatile boolean mRunning = true;
		String cmds = null;
		private String mPID;
		private FileOutputStream out = null;
		public LogDumper(String pid, String dir) {
			mPID = pid;		
			try {
				LogcatHelper.delFile();
				// Append mode lets several runs on the same day share one file. The name is fixed
				// here, so a run that crosses midnight keeps writing to the earlier day's file.
				out = new FileOutputStream(new File(dir, "log-"+getFileName()+".log"), true); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}	
			
			/**
			 * 日志等级：*:v , *:d , *:w , *:e , *:f , *:s
			 * 显示当前及高级别的日志
			 * */
			cmds = "logcat *:e *:i *:d | grep \"(" + mPID + ")\"";//打印所有日志信息  			
		}

		public void stopLogs() {
			mRunning = false;
		}

		@Override
		public void run() {
			try {
				logcatProc = Runtime.getRuntime().exec(cmds);
				mReader = new BufferedReader(new InputStreamReader(
						logcatProc.getInputStream()), 1024);
				String line = null;
				// readLine blocks, so a stopLogs call takes effect only when the next line arrives
				// or the stream ends. The flag is checked again after the read so that line is not
				// written.
				while (mRunning && (line = mReader.readLine()) != null) {
					if (!mRunning) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}
					if (out != null && line.contains(mPID)) {					
						out.write((line + "\n").getBytes());
					}
				}
			}  catch (IOException e) { 
	            e.printStackTrace();  
	        } finally {
				if (logcatProc != null) {
					logcatProc.destroy();
					logcatProc = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
						mReader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}
			}
		}
	}
 
	public String getFileName(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
	}
	
	private String getDateEN() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }
	
	/**
	 * 删除早前的日志文件记录
	 * */
	 private static void delFile()
	{
		String dateToDelete = new SimpleDateFormat("yyyy-MM-dd").format(getDateBefore());
		File file = new File(PATH_LOGCAT, "log-"+dateToDelete + ".log");
		if (file.exists()){
			file.delete();
		}
	}
	/**
	 * SDCARD_LOG_FILE_SAVE_DAYS尾最长保存时间计算
	 * */
	private static Date getDateBefore(){
		Date myDate = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(myDate);			
	    int year = c.get(Calendar.YEAR);
	    int month = c.get(Calendar.MONTH);
	    int date = c.get(Calendar.DATE);		
	    // Calendar is lenient by default, so a zero or negative day rolls back into the previous
	    // month. On the 3rd, dayBefore is -2, which still lands five days earlier, in the prior
	    // month.
	    int dayBefore = date - LogcatHelper.SDCARD_LOG_FILE_SAVE_DAYS;
	    c.set(year, month, dayBefore);		    
		return c.getTime();
	}
	 /**
	   * 第2个参数是不是第1个参数的同一天
	   */
	  public static boolean isSameDay(Date t1, Date t2) {
	    if (t1 == null || t2 == null) {
	      return false;
	    }
	    Calendar c2 = Calendar.getInstance();
	    c2.setTime(t2);
	    Calendar c1 = Calendar.getInstance();
	    c1.setTime(t1);
	    // Compares year, month and day of month in the default time zone, ignoring the time of
	    // day; a null on either side gives false.
	    if (c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR)
	        && c2.get(Calendar.MONTH) == c1.get(Calendar.MONTH)
	        && c2.get(Calendar.DAY_OF_MONTH) == c1.get(Calendar.DAY_OF_MONTH)) {
	      return true;
	    }
	    return false;
	  }
}
