/*
 * Gathers what the update checks need from the device and opens the updates they find. It reads
 * version codes and labels of installed packages through PackageManager and adds the plug-ins that
 * answer an action and category to a CheckBean. It also builds the device fields of a request: an
 * identifier kept in preferences, the vps string and the language. operateItem and updateAllApp
 * turn an update's addresses into a started view activity, trying the market address before the
 * download address. Every method is static, and the only state is the preferences file that
 * getVirtualIMEI writes on first use.
 */
package com.sytadex.util.unionprotocol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sytadex.util.unionprotocol.protocol.CheckBean;
import com.sytadex.util.unionprotocol.protocol.ResultBean.ResultAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 工具类
 */
public class Util {

	/**
	 * @return 从time到现在的毫秒数
	 */
	public static long getPeriodToCurTime(long time) {
		// The result is negative when time lies in the future.
		return System.currentTimeMillis() - time;
	}

	/**
	 * @return 已安装包的版本号，未安装时返回0
	 */
	public static int getVersionCodeByPkgName(Context context, String pkgName) {
		try {
			return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
		} catch (NameNotFoundException e) {
			// A missing package gives 0, the same value as a package whose versionCode is 0.
			return 0;
		}
	}

	/**
	 * 把响应指定action和category的已安装包加为bean的插件，每个包一次
	 */
	public static void scanAllUnionPackage(Context context, String action, String category, CheckBean bean) {
		Intent intent = new Intent(action);
		intent.addCategory(category);
		// Each answering activity is its own ResolveInfo, so a package with two such activities
		// comes up twice here; addChild keeps only the first.
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : infos) {
			String pkgName = info.activityInfo.packageName;
			bean.addChild(pkgName, getVersionCodeByPkgName(context, pkgName));
		}
	}

	/**
	 * @return 已安装应用的名称，未安装时返回包名
	 */
	public static String getAppNameByPkgName(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			return pkgName;
		}
	}

	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 先用电子市场地址(键2)，再用网页下载地址(键1)打开升级
	 * 
	 * @return 打开的地址的键，都打不开时返回3
	 */
	public static int operateItem(Context context, HashMap<Integer, String> urlMap, String productName) {
		for (int key = 2; key >= 1; key--) {
			String url = urlMap.get(key);
			if (url == null || url.length() == 0) {
				continue;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets a context that is not an Activity start the view.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Checking resolveActivity first keeps startActivity from throwing
			// ActivityNotFoundException when no app handles the address.
			if (context.getPackageManager().resolveActivity(intent, 0) != null) {
				context.startActivity(intent);
				return key;
			}
		}
		return 3;
	}

	/**
	 * 逐项打开所有升级
	 */
	public static void updateAllApp(Context context, ArrayList<ResultAction> resultActions) {
		// Each action is opened on its own; an action that nothing can open starts nothing, and
		// the loop goes on to the next.
		for (ResultAction resultAction : resultActions) {
			HashMap<Integer, String> urlMap = new HashMap<Integer, String>();
			// The market address comes from the package name alone, so it exists even when the
			// download address is null or empty.
			urlMap.put(2, "market://details?id=" + resultAction.mPackageName);
			urlMap.put(1, resultAction.mLatestVerDownloadAddress);
			operateItem(context, urlMap, resultAction.mProductName);
		}
	}

	public static int scalePxToMachine(Context context, int px) {
		// Rounds to the nearest pixel: at density 1.5, 10 px gives 15 and 3 px gives 5 (4.5
		// rounded up).
		return Math.round(px * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * @return 本机的标识，首次随机生成后保存，此后不变
	 */
	public static String getVirtualIMEI(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("virtual_imei", Context.MODE_PRIVATE);
		String imei = preferences.getString("imei", null);
		if (imei == null) {
			imei = UUID.randomUUID().toString();
			// commit writes synchronously, so later calls return the same identifier, even after a
			// restart.
			preferences.edit().putString("imei", imei).commit();
		}
		return imei;
	}

	/**
	 * @return 标识#机型#SDK版本#屏幕宽x高
	 */
	public static String getVps(Context context, String imei) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example "abc#ModelX#30#1080x1920"; the fields are joined by # with no escaping.
		return imei + "#" + Build.MODEL + "#" + Build.VERSION.SDK_INT + "#" + metrics.widthPixels + "x"
				+ metrics.heightPixels;
	}

	/**
	 * @return 当前语言，如en-GB
	 */
	public static String getLanguage() {
		Locale locale = Locale.getDefault();
		// A locale with no country gives a trailing hyphen, as "en-".
		return locale.getLanguage() + "-" + locale.getCountry();
	}
}
