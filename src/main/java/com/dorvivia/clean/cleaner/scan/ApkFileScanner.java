/*
 * Finds APK files worth deleting. prepare loads the stored download entries for the current scan
 * flag. Outside the pre-install and pre-schedule scenes it also adds every APK path that
 * MediaStore lists, and uninstall scenes load nothing. collectFiles turns each entry into the APK
 * files that isRedundantApk accepts, and runScan stores the download entries back.
 */
package com.dorvivia.clean.cleaner.scan;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.db.CacheDatabase;
import com.dorvivia.clean.cleaner.scan.model.ScanModel;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.utils.AppPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * APK安装文件
 */
public final class ApkFileScanner extends JunkScanner {

	private AppPackageManager packageHelper = new AppPackageManager(App.getInstance());
	private List<ScanItem> apkItems = new ArrayList<ScanItem>();
	private List<ScanItem> installedItems = new ArrayList<ScanItem>();
	/**
	 * Filled on first use by isInstalledVersion and then reused for the rest of this scanner's
	 * life.
	 */
	private Set<String> installedPackages = null;

	public ApkFileScanner(JunkType jType, ScanModel model) {
		super(jType, model);
	}

	@Override
	protected final void prepare() {
		super.prepare();

		// Returning here leaves items empty, so uninstall scenes find no APKs.
		if (scene == CleanScene.UnInstallApp || scene == CleanScene.Pre_UnInstallApp) {
			return;
		}

		installedItems = CacheDatabase.queryDownloadByStatus(scanFlag);

		if (scene == CleanScene.Pre_InstallApp || scene == CleanScene.Pre_Schedule) {
			// do not scan file by MediaStore db
		} else {
			try {
				Cursor cursor = App.getInstance().getContentResolver().query(
						MediaStore.Files.getContentUri("external"),
						new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA },
						"mime_type= ? ",
						new String[] {
								MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk")
						}, null);
				// A null cursor ends the loop. Each row becomes an entry with no id, status 1 and
				// size 0, so the base scan always measures it from disk instead of reusing a
				// stored size.
				while (cursor != null && cursor.moveToNext()) {
					ScanItem ignore = new ScanItem();
					ignore.id = null;
					ignore.content = cursor.getString(
							cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					ignore.status = 1;
					ignore.foundSize = 0L;
					apkItems.add(ignore);
				}
				cursor.close();
			} catch (Exception e) {
			}
		}

		items.addAll(installedItems);
		items.addAll(apkItems);
	}

	@Override
	protected final List<File> collectFiles(ScanItem item) {
		List<File> subFiles = new ArrayList<File>();

		File root = new File(item.content);
		if (root.exists()) {
			if (root.isDirectory()) {
				// Only direct children are checked, so APKs in nested folders are not reached.
				if (root.listFiles() != null && root.listFiles().length > 0) {
					for (File child : root.listFiles()) {
						if (isRedundantApk(child)) {
							subFiles.add(child);
						}
					}
				}
			} else {
				if (isRedundantApk(root)) {
					subFiles.add(root);
				}
			}
		}

		return subFiles;
	}

	private boolean isRedundantApk(File file) {
		// 排除文件夹
		if (file.isDirectory()) {
			return false;
		}

		// 只扫描.apk后缀的安装文件
		if (!file.getName().endsWith(".apk")) {
			return false;
		}

		// 获取安装包的应用信息
		PackageInfo pkg = packageHelper.getPackageArchiveInfo(file.getAbsolutePath(), 0);
		if (pkg == null) {
			return false;
		}

		// General and pre-schedule scans accept any parseable APK. Background and notification
		// scans accept one only if its app is installed at the same or a newer version.
		if (scene == CleanScene.General || scene == CleanScene.Pre_Schedule) {
			return true;
		} else if (scene == CleanScene.Home_Background || scene == CleanScene.Notification) {
			return isInstalledVersion(pkg);
		} else if (scene == CleanScene.InstallApp || scene == CleanScene.Pre_InstallApp) {
			// 扫描指定包名的apk扫描项
			if (((String) CleanUtils.getFirstElement(args)).equals(pkg.applicationInfo.packageName) &&
					isInstalledVersion(pkg)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 检测指定的apk应用是否已安装
	 */
	private boolean isInstalledVersion(PackageInfo apkPackage) {
		try {
			if (installedPackages == null) {
				installedPackages = CleanUtils.getOtherPackageNames();
			}
			if (installedPackages.contains(apkPackage.applicationInfo.packageName)) {
				int apkVersion = apkPackage.versionCode;
				int installedVersion = packageHelper.getPackageInfo(
						apkPackage.applicationInfo.packageName, 0).versionCode;
				// For example, installed 12 and APK 10 gives true, while APK 13 gives false
				// because the file is newer than the app. Lookup errors also give false.
				return installedVersion >= apkVersion ? true : false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public final void runScan() {
		// Only the stored download entries are saved; MediaStore entries are rebuilt on each
		// prepare.
		CacheDatabase.saveDownload(installedItems);
	}
}
