/*
 * Static helpers for device and app identity, storage sizes, time-based ids, system screens and
 * file splitting. Most getters cache their first result in a static field and return it on later
 * calls. getUniqueID builds on the cached ANDROID_ID and IMEI lookups and falls back to a random
 * id kept in SharedPreferences. The caches are plain static fields shared by all callers for the
 * life of the process.
 */
package com.obvovo.cpsdk.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.obvovo.cpsdk.ObvoVo;
import com.obvovo.cpsdk.MiguSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AppUtil {

	public static final int ONE_K = 1024;
	public static final int ONE_M = 1024 * ONE_K;
	/**
	 * 1024 cubed is 1,073,741,824, which still fits in an int.
	 */
	public static final int ONE_G = 1024 * ONE_M;

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int)(0.5F + dp * density);
	}

	/**
	 * 生成Cid
	 *
	 * @return
	 */
	public static String generateCid() {
		Random random = new Random();
		// nextInt(89999) yields 0 to 89998, so r is always five digits, 10000 to 99998. The id is
		// the microsecond time, then those five digits, then a trailing "p".
		int r = random.nextInt(89999) + 10000;

		long time = getmicroTime();
		return time + String.valueOf(r) + "p";
	}


	private static String androidid = "";
	/**
	 * Set even when the lookup throws, so a failed read is remembered as "" and never retried in
	 * this process.
	 */
	private static boolean is_androidid_load = false;
	public static String getAndroidID(Context context) {
		if (is_androidid_load == true)
		{
			return androidid;
		}
		try {
			androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{

		}
		is_androidid_load = true;
		return androidid;
	}

	private static String mAppId;

	public static String getAppId(Context context) {
		if (!TextUtils.isEmpty(mAppId)) {
			return mAppId;
		}

		mAppId = context.getPackageName();

		return mAppId;
	}

	private static String mAppName;

	/**
	 * The label is cached only when the lookup succeeds; on an exception null is returned and the
	 * next call tries again.
	 */
	public static String getAppName(Context context)
	{
		if (!TextUtils.isEmpty(mAppName)) {
			return mAppName;
		}

		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			String name = String.valueOf(packageManager
					.getApplicationLabel(applicationInfo));

			mAppName = name;

			return name;
		} catch (Exception e) {
		}

		return null;
	}


	/**
	 * 获取可用空间大小
	 * @return
	 */
	public static long getAvailableSize(){
		if (FileUtil.isExistSDcard()){
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getPath());
			int blockSize = statFs.getBlockSize();
			int availableBlocks = statFs.getAvailableBlocks();
			// Casting before multiplying avoids int overflow: 4096-byte blocks times 1,000,000
			// free blocks is 4,096,000,000, beyond the int maximum.
			return (long) blockSize * availableBlocks;
		}else {
			return -1;
		}
	}

	private static String imei = "";
	private static boolean is_imei_load = false;

	public static String getImei() {
		return getImei(ObvoVo.getMdefaultActivity());
	}

	/**
	 * Same cache-once pattern as getAndroidID. getDeviceId throws SecurityException without the
	 * phone-state permission, which leaves imei as "" for the rest of the process.
	 */
	public static String getImei(Context context) {
		if (is_imei_load == true)
		{
			return imei;
		}

		try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		catch (Exception e)
		{

		}
		is_imei_load = true;
		Logger.d("AppUtil", "getImei:" + imei);
		return imei;
	}

	private static String mPackageName;

	/**
	 * Looks up the PackageInfo for getAppId's name, so the result matches
	 * context.getPackageName(); null is returned and not cached if the lookup fails.
	 */
	public static String getPackageName(Context context) {

		if (!TextUtils.isEmpty(mPackageName)) {
			return mPackageName;
		}

		try {
			mPackageName = context.getPackageManager().getPackageInfo(
					getAppId(context), 0).packageName;
			return mPackageName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return null;
	}


	/**
	 * 转换上传文件的字节数为易读的样式（M,G）
	 * <p/>
	 *
	 * @param size
	 *            文件的字节数
	 * @return M或G
	 */
	public static String getStringSize(long size) {
		String sizeStr = null;
		// Anything under 1 MiB shows as "0M". Otherwise the size gets one decimal with
		// ROUND_HALF_DOWN, e.g. 1,572,864 bytes gives 1.5M and 2,147,483,648 bytes gives 2.0G.
		if (size < ONE_M) {
			sizeStr = "0M";
		} else if (size >= ONE_M && size < ONE_G) {
			sizeStr = new BigDecimal(size).divide(new BigDecimal(ONE_M), 1,
					BigDecimal.ROUND_HALF_DOWN).doubleValue()
					+ "M";
		} else {
			sizeStr = new BigDecimal(size).divide(new BigDecimal(ONE_G), 1,
					BigDecimal.ROUND_HALF_DOWN).doubleValue()
					+ "G";
		}

		return sizeStr;
	}


	public static String getUniqueID(Context context)
	{
		// Order: ANDROID_ID, then IMEI, then a stored random id; the first two are cached, so
		// calling each getter twice costs one lookup.
		if (!TextUtils.isEmpty(getAndroidID(context)))
		{
			return getAndroidID(context);
		}

		if (!TextUtils.isEmpty(getImei(context)))
		{
			return getImei(context);
		}


		SharedPreferences sp = context.getSharedPreferences("migucpsdk", Context.MODE_PRIVATE);

		// Stored under key "UUID" in the "migucpsdk" preferences so the fallback id stays the same
		// across restarts; commit writes synchronously before returning.
		String id = sp.getString("UUID", "");
		if (TextUtils.isEmpty(id))
		{
			id = UUID.randomUUID().toString().replace("-", "");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("UUID", id);
			editor.commit();
		}
		Logger.e("uuid","####uuid:" + id);
		return id;
	}

	public static Long getmicroTime(){

		long nanoTime = System.nanoTime();
		// Milliseconds times 1000, plus a sub-millisecond part taken from nanoTime. nanoTime mod
		// 1,000,000 divided by 1000 gives 0 to 999; e.g. nanoTime 123456789 adds 456.
		return System.currentTimeMillis()*1000 + (nanoTime-nanoTime/1000000*1000000)/1000;

	}

	private static int mVersionCode;

	public static int getVersionCode(Context context) {

		// Zero doubles as "not loaded", so a failed lookup returning 0 is retried on every call.
		if (mVersionCode > 0) {
			return mVersionCode;
		}

		try {
			mVersionCode = context.getPackageManager().getPackageInfo(getAppId(context), 0).versionCode;
			return mVersionCode;
		} catch (Exception e) {
		}

		return 0;
	}

	private static String mVersionName;

	public static String getVersionName(Context context) {
		if (!TextUtils.isEmpty(mVersionName)) {
			return mVersionName;
		}

		try {
			mVersionName = context.getPackageManager().getPackageInfo(
					getAppId(context), 0).versionName;
			return mVersionName;
		} catch (Exception e) {
		}

		return "";
	}


	/**
	 * @Description
	 *        检查app是否安装
	 *        <p>
	 *        可以检查微信是否安装
	 * @param context
	 * @param packageName
	 *            比如微信sdk --》wxapi >>> ExpandWXEntryActivity用到
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// Scans every installed package for an exact name match; an empty or null list means
		// false.
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		if (null == packageInfos || packageInfos.isEmpty()) {
			return false;
		}
		for (int i = 0; i < packageInfos.size(); i++) {
			if (packageName.equals(packageInfos.get(i).packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断在栈顶的activity是否为app的activity
	 *
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		if (am != null) {
			// Only the most recent task is examined; the result is true only when its top activity
			// belongs to this app's package.
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			if (runningTasks.size() > 0) {

				ComponentName componentInfo = runningTasks.get(0).topActivity;
				if (context.getPackageName().equals(
						componentInfo.getPackageName())) {
					return true;
				}
			}
		}

		return false;
	}

    //杀死游戏进程
    public static void killGame(Context context){
        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // killBackgroundProcesses is issued for this package, then System.exit(0) ends the
            // current process, so nothing after this call runs unless an exception is thrown
            // first.
            am.killBackgroundProcesses(AppUtil.getPackageName(context));
            System.exit(0);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void gotoPermissionSetting(Context context) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The two branches cover every SDK level; 9 and above open the app details settings
			// screen for this package through a package: URI.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package",context.getPackageName(), null));
			} else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				intent.setAction("android.intent.action.VIEW");
				intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
			}

			context.startActivity(intent);
		} catch (Exception e) {
		}

	}



	public static void installApp(final Context context,String strApkPath) {

		File f = new File(strApkPath);
		// Does nothing when the file is absent; exceptions from FileProvider or startActivity are
		// only printed.
		if (f.exists()) {
			try {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				//判断版本大于等于7.0
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					//生成文件的Uri，这里的getAppId(context)改为AndroidManifest.xml中provider节点的authorities即可，
					Uri uriForFile = FileProvider.getUriForFile(context, getAppId(context) + ".fileProvider", f);
					// On API 24 and above a content URI from the provider with authority
					// getAppId(context) + ".fileProvider" is used, and read access is granted to
					// the installer; that authority must match the manifest's provider entry.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");

				} else {

					intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
				}

				context.startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//文件切片
	public static ArrayList<File> splitFile(String path){

		// Copies the file into pieces in the app's external files directory, each named "video-" +
		// index + original name + ".tmp", with indexes starting at 1.
		File file = new File(path);
		InputStream in = null;
		ArrayList<File> files = null;
		RandomAccessFile raf = null;

		try {
			in = new FileInputStream(path);
			/* 分割文件的长度 */
			int len = 5 * ONE_M;
			byte[] buffer = new byte[len];
			int i=1;
			files = new ArrayList<File>();
			int rl=0;
			// Each piece holds what one read returned, at most 5 MiB; e.g. a 12 MiB file normally
			// gives pieces of 5, 5 and 2 MiB.
			while((rl=in.read(buffer))!=-1){
				File pieceFile = new File(MiguSdk.getApplicationContext().getExternalFilesDir(null)+"/video-"+i+file.getName()+".tmp");
				/* 新建段文件的随机读取类 */
				raf = new RandomAccessFile(pieceFile, "rw");
				/* 写入数据到段文件 */
				raf.write(buffer, 0, rl); // 按照写入缓存长度写入，而非直接写入整个缓存
				i++;
				raf.close();
				files.add(pieceFile);

			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			// Closes what an error left open; closing a closed stream again does nothing.
			try {
				if (in != null) in.close();
				if (raf != null) raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

         // Null when the source cannot be opened; after a later I/O error, the pieces written so
         // far are returned.
         return files;
	}


}
