/*
 * Loads stored app data entries for the base scan and saves them back afterwards. The InstallApp
 * scene loads none, and uninstall or pre-install scenes load only the package given as the first
 * argument. Every other scene loads by the flag that the base prepare chose.
 */
package com.dorvivia.clean.cleaner.scan;

import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.db.CacheDatabase;
import com.dorvivia.clean.cleaner.scan.model.ScanModel;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;

/**
 * 应用数据
 */
public final class AppDataScanner extends JunkScanner {

	public AppDataScanner(JunkType jType, ScanModel model) {
		super(jType, model);
	}

	@Override
	protected final void prepare() {
		super.prepare();

		if (scene == CleanScene.InstallApp) {
			return;
		}

		if (scene == CleanScene.UnInstallApp || scene == CleanScene.Pre_InstallApp
				|| scene == CleanScene.Pre_UnInstallApp) {
			// Replaces the whole list with the entries of that one package.
			items = CacheDatabase.queryAppDataByPackage((String) CleanUtils.getFirstElement(args));
		} else {
			items = CacheDatabase.queryAppDataByStatus(scanFlag);
		}
	}

	@Override
	public final void runScan() {
		CacheDatabase.saveAppData(items);
	}
}
