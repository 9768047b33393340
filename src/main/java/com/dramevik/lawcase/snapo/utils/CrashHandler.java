/*
 * Installs itself as the process-wide handler for uncaught exceptions while keeping the previous
 * handler. On a crash it gathers the app version and every field declared on Build into a map. It
 * then writes that map, the exception's stack trace and each cause's trace to a timestamped file
 * under crash_log in the root directory. Only after the file is written does it pass the exception
 * to the previous handler.
 */
package com.dramevik.lawcase.snapo.utils;

import android.os.Build;
import android.util.Log;

import com.dramevik.lawcase.MainActivity;
import com.dramevik.lawcase.XindianActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	private static final String TAG = "CrashHandler";
	/**
	 * Eager construction means the handler is installed as soon as this class is initialized, for
	 * example by the first getInstance call.
	 */
	private static CrashHandler mInstance = new CrashHandler();//单例模式
	/**
	 * This map persists across calls, so repeated collection overwrites the same keys rather than
	 * growing.
	 */
	private Map<String, String> mLogInfo = new HashMap<String, String>();
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA); 
	private Thread.UncaughtExceptionHandler mDefaultHandler;//默认异常处理器
	
	private CrashHandler(){
		// The earlier handler is captured before this object replaces it, so uncaughtException can
		// forward to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	/**
	 * 获取实例 ,单例模式
	 */
    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
        	mInstance = new CrashHandler();
        }
        return mInstance;
    }
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		// Forwarding after the log is written lets the previous handler still carry out its normal
		// crash handling.
		mDefaultHandler.uncaughtException(thread, ex);
	}
    /**
     * 自定义错误处理,收集设备信息和错误信息并写入文件.
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    public boolean handleException(Throwable ex){
    	if(ex == null) return false;
    	getDeviceInfo();
    	saveCrashLogToFile(ex);
    	return true;
    }
    /**
     * 获取设备信息
     */
    public void getDeviceInfo(){
    	mLogInfo.put("version", MainActivity.getVersion());
    	Field[] fields = Build.class.getDeclaredFields();
    	try {
			for(Field field : fields){
				field.setAccessible(true);
				// The Build fields are static, so the object passed to get is ignored. Each field
				// is stored under its own name.
				mLogInfo.put(field.getName(), field.get("").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    /**
     * 将打印出来的错误信息和设备信息写入文件
     * @param ex 错误记录
     * @return 返回文件名称
     */
    private String saveCrashLogToFile(Throwable ex){
    	StringBuffer stringBuffer = new StringBuffer();
    	// HashMap iteration order is unspecified, so the order of the key=value lines varies.
    	for(Map.Entry<String, String> entry : mLogInfo.entrySet()){
    		stringBuffer.append(entry.getKey()+"="+entry.getValue()+"\r\n");
    	}
    	
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Log.e(TAG,String.valueOf(ex.getMessage()));
        Throwable cause = ex.getCause();
        // Each cause in the chain is printed again in full, followed by a blank line.
        while(cause!=null){
        	cause.printStackTrace(printWriter);
        	printWriter.append("\r\n");
        	cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        stringBuffer.append(result);
        
        String time = mSimpleDateFormat.format(new Date());
        // The timestamp goes down to milliseconds, so two crashes in the same millisecond write to
        // the same file name.
        String fileName = "crash_"+time+".txt";
        try {
        	File file = new File(XindianActivity.getRootDir()+"/crash_log");
			if(!file.exists()){
	        	// mkdir creates only the last directory, so the root directory must already exist.
	        	file.mkdir();
	        }
			
			FileOutputStream fos = new FileOutputStream(file+"/"+fileName);
			try {
				fos.write(stringBuffer.toString().getBytes());
			} finally {
				// The finally block closes the stream even when write throws. The IOException then
				// reaches the catch below, and the method returns null.
				fos.close();
			}
			return fileName;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Null means the file could not be opened or written.
        return null;
    }
}
