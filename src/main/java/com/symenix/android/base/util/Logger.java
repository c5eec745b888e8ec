/*
 * Wraps android.util.Log in static methods and drops messages whose level is above a configured
 * threshold. init reads the threshold and tag once from a raw XML resource through ConfigParser.
 * Until then the default tag is used and only errors are written. Each public e/w/i/v/d method
 * passes to a private method that compares mLogLevel with its own level before calling Log. The
 * two-argument variants prefix the caller's tag with the global tag and a colon.
 */
package com.symenix.android.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.symenix.android.base.R;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Logger 
{
	/**
	 * Higher numbers are more verbose, and a message is written when mLogLevel is at least its
	 * level. Debug (4) therefore sits above Info (3), and Verbose (5) writes everything.
	 */
	private interface LogLevel
	{
		int None = 0;
		int Error = 1;
		int Debug = 4;
		int Warning = 2;
		int Info = 3;
		int Verbose = 5;
	}
	
	/**
	 * Entry ids matched in the ApplicationLogging section of the config: the first carries the
	 * level, the second the tag.
	 */
	private static final int ConfigID_Logger = 200000;
	private static final int ConfigID_LogTag = 200001;
	
	private static boolean mInitialized = false;
	private static String mTag = "SPORTS_CORE";
	private static int mLogLevel = LogLevel.Error;
	
	/**
	 * Synchronized so that concurrent first calls parse the config only once; later calls just log
	 * a debug note. Empty entry values leave the defaults in place. Parser exceptions propagate
	 * before mInitialized is set, so a later call parses again.
	 */
	public static synchronized void init(Context context, String tag) throws XmlPullParserException, IOException
	{
		if (mInitialized)
			d("Logger has been already initialized.");
		else
		{
			String entryValue;
			
			ConfigParser configParser = new ConfigParser();
			List<ConfigParser.ConfigEntry> configEntries = configParser.parse(context, 
				R.raw.app_log_level, "ApplicationLogging");
			
			for (ConfigParser.ConfigEntry configEntry : configEntries)
			{
				if (configEntry.id == ConfigID_Logger && !TextUtils.isEmpty((entryValue = configEntry.defaultValue)))
					setLogLevel(entryValue);
				else if (configEntry.id == ConfigID_LogTag && 
					!TextUtils.isEmpty((entryValue = configEntry.defaultValue)))
				{
					mTag = entryValue;
				}
			}
			
			mInitialized = true;
		}
	}
	
	public static String getTag() {
		return mTag;
	}
	
	public static void e(String log)
	{
		logE(mTag, log);
	}
	
	/**
	 * With the default tag and tag "Net", the written tag is "SPORTS_CORE:Net".
	 */
	public static void e(String tag, String log)
	{
		logE(mTag + ":" + tag, log);
	}
	
	public static void w(String log)
	{
		logW(mTag, log);
	}
	
	public static void w(String tag, String log)
	{
		logW(mTag + ":" + tag, log);
	}
	
	public static void i(String log)
	{
		logI(mTag, log);
	}
	
	public static void i(String tag, String log)
	{
		logI(mTag + ":" + tag, log);
	}
	
	public static void v(String log)
	{
		logV(mTag, log);
	}
	
	public static void v(String tag, String log)
	{
		logV(mTag + ":" + tag, log);
	}
	
	public static void d(String log)
	{
		logD(mTag, log);
	}
	
	public static void d(String tag, String log)
	{
		logD(mTag + ":" + tag, log);
	}
	
	/**
	 * Writes the exception class and its message as two error lines; any exception thrown while
	 * logging, including one from a null throwable, is swallowed.
	 */
	public static void logException(Throwable throwable)
	{
		try
		{
			e(String.format("Exception of type[%s] was generated.", 
					(throwable.getClass() == null ? 
							"Unknown" : throwable.getClass().toString())));
			e(String.format("Error Message[%s]", (throwable.getMessage() == null ? "" : throwable.getMessage())));
		}
		catch (Exception e) {}
	}
	
	public static void logException(String tag, Throwable throwable)
	{
		try
		{
			e(tag, String.format(
				"Exception of type[%s] was generated.", 
					(throwable.getClass() == null ? 
							"Unknown" : throwable.getClass().toString())));
			
			e(tag, String.format(
				"Error Message[%s]", (throwable.getMessage() == null ? "" : throwable.getMessage())));
		}
		catch (Exception e) {}
	}
	
	private static void logE(String tag, String log)
	{
		if (mLogLevel >= LogLevel.Error)
			Log.e(tag, log);
	}
	
	@SuppressWarnings("unused")
	private static void logW(String tag, String log)
	{
		if (mLogLevel >= LogLevel.Warning)
			Log.w(tag, log);
	}
	
	@SuppressWarnings("unused")
	private static void logI(String tag, String log)
	{
		if (mLogLevel >= LogLevel.Info)
			Log.i(tag, log);
	}
	
	@SuppressWarnings("unused")
	private static void logV(String tag, String log)
	{
		if (mLogLevel >= LogLevel.Verbose)
			Log.v(tag, log);
	}
	
	private static void logD(String tag, String log)
	{
		if (mLogLevel >= LogLevel.Debug)
			Log.d(tag, log);
	}
	
	/**
	 * Only the first character counts, in either case, so "Debug", "d" and "dbg" all select Debug;
	 * any other first letter turns logging off. init calls this only with non-empty values, so
	 * charAt(0) has a character to read.
	 */
	private static void setLogLevel(String logLevel)
	{
		switch (logLevel.charAt(0))
		{
			case 'e':
			case 'E':
				mLogLevel = LogLevel.Error;
				break;
				
			case 'd':
			case 'D':
				mLogLevel = LogLevel.Debug;
				break;
				
			case 'w':
			case 'W':
				mLogLevel = LogLevel.Warning;
				break;
				
			case 'i':
			case 'I':
				mLogLevel = LogLevel.Info;
				break;
				
			case 'v':
			case 'V':
				mLogLevel = LogLevel.Verbose;
				break;
				
			default:
				mLogLevel = LogLevel.None;
				break;
		}
	}
}
