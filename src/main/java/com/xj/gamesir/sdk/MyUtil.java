/*
 * Collects statistics about a stream of pointer samples in static fields. add records the time
 * since the previous sample and, through getxValue and getyValue, the absolute step on each axis,
 * adding to running totals and the smallest non-zero steps, then returns a formatted line. The
 * first two calls to add only set the timer, which is why the averages and getNum subtract 2.
 * clear resets the counters. getLine measures straight-line distance separately, and two helpers
 * read the app's version code and name.
 */
package com.xj.gamesir.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MyUtil {

	private static int totalX = 0;

	private static int totalY = 0;

	private static int totalTime = 0;

	private static int sampleCount = 0;

	public static long first = 0;
	public static long end = 0;
	public static long interval = 0;
	public static long cache = 0;
	private static int lastX = 0;
	private static int lastY = 0;
	private static int minX = 0;
	private static int minY = 0;
	private static StringBuilder buffer = new StringBuilder();

	/** 保存上次滑动路径的坐标 */
	private static int lastLineX;
	private static int lastLineY;

	public static String add(int eventX, int eventY) {
		String ret = "";
		// With sampleCount at 0 or 1 the call only restarts the timer; from the third call on, a
		// sample 40 ms after the last gives an interval of 40, which is added to totalTime.
		if (sampleCount <= 1) {
			first = System.currentTimeMillis();
			sampleCount += 1;
			ret = "";
			return ret;
		}

		interval = (System.currentTimeMillis() - first);
		first = System.currentTimeMillis();
		sampleCount += 1;
		totalTime += interval;

		// getxValue and getyValue also update lastX, lastY and the totals, so building this string
		// changes state as well as formatting it.
		ret = "dx:" + getxValue(eventX) + " dy:" + getyValue(eventY) + " t:"
				+ getFormat(interval) + " x:" + getFormat(eventX) + " y:"
				+ getFormat(eventY) + "\n";
		return ret;
	}

	public static int getAverageTime() {
		// Guards the division when exactly two samples exist; e.g. a totalTime of 120 over 5
		// samples gives 120 / 3 = 40 by integer division.
		if ((sampleCount - 2) == 0) {
			return 0;
		}
		return totalTime / (sampleCount - 2);
	}

	public static int getAverageX() {
		if ((sampleCount - 2) == 0) {
			return 0;
		}
		return totalX / (sampleCount - 2);
	}

	public static int getAverageY() {
		if ((sampleCount - 2) == 0) {
			return 0;
		}
		return totalY / (sampleCount - 2);
	}

	public static int getNum() {
		return sampleCount - 2;
	}

	/**
	 * Leaves lastLineX, lastLineY and the timing fields alone, so getLine keeps measuring from its
	 * last point.
	 */
	public static void clear() {
		sampleCount = 0;
		totalX = 0;
		totalY = 0;
		totalTime = 0;
		minX = 0;
		minY = 0;
		lastX = 0;
		lastY = 0;
	}

	public static String getFormat(Object obj) {
		// Pads to four characters, then doubles each space; e.g. 7 becomes six spaces, "7" and a
		// tab.
		return String.format("%4s", obj).replace(" ", "  ") + "\t";
	}

	public static String getxValue(int x) {
		String ret = "";
		int f = Math.abs(x - lastX);
		totalX = totalX + f;
		// A minX of 0 means unset, so the first step is taken as it is, even if 0; after that,
		// zero steps are skipped and smaller positive steps replace it.
		if (minX == 0) {
			minX = f;
		} else {
			// 过滤0
			if (f > 0 && minX > f) {
				minX = f;
			}
		}
		ret = getFormat(f);
		lastX = x;
		return ret;
	}

	public static String getyValue(int y) {
		String ret = "";
		int f = Math.abs(y - lastY);
		totalY = totalY + f;
		if (minY == 0) {
			minY = f;
		} else {
			if (f > 0 && minY > f) {
				minY = f;
			}
		}
		ret = getFormat(f);
		lastY = y;
		return ret;
	}

	public static int getMinX() {
		return minX;
	}

	public static int getMinY() {
		return minY;
	}

	/**
	 * Distance from the point passed on the previous call, which starts at (0,0); e.g. (0,0) to
	 * (3,4) gives 5.0, and the new point is then stored.
	 */
	public static double getLine(int x, int y) {
		double ret;
		int diffX = lastLineX - x;
		int diffY = lastLineY - y;
		ret = Math.sqrt((diffX * diffX) + (diffY * diffY));
		lastLineX = x;
		lastLineY = y;
		return ret;
	}

	/**
	 * [获取应用程序版本号信息]
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context
					.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 0 is returned when the package lookup fails.
		return 0;
	}

	/**
	 * [获取应用程序版本名称信息]
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context
					.getPackageName(), 0);
			verName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}
