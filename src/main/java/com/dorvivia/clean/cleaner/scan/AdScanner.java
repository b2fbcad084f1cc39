package com.dorvivia.clean.cleaner.scan;

import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.db.CacheDatabase;
import com.dorvivia.clean.cleaner.scan.model.ScanModel;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告垃圾
 */
public final class AdScanner extends JunkScanner {

	private List<ScanItem> cacheItems = new ArrayList<ScanItem>();
	private List<ScanItem> residueItems = new ArrayList<ScanItem>();

	public AdScanner(JunkType jType, ScanModel model) {
		super(jType, model);
	}

	@Override
	protected final void prepare() {
		super.prepare();

		// After an install no residue items are loaded, so both lists stay empty and runScan saves
		// nothing.
		if (scene == CleanScene.InstallApp) {
			return;
		}

		if (scene == CleanScene.UnInstallApp || scene == CleanScene.Pre_InstallApp
				|| scene == CleanScene.Pre_UnInstallApp) {
			// Per-package scenes take the package name from the first argument and load only its
			// residue, so cacheItems stays empty.
			residueItems = CacheDatabase
					.queryAd2ByPackage((String) CleanUtils.getFirstElement(args));
			items.addAll(residueItems);
		} else {
			cacheItems = CacheDatabase.queryAd1ByStatus(scanFlag);
			residueItems = CacheDatabase.queryAd2ByStatus(scanFlag);
			items.addAll(cacheItems);
			items.addAll(residueItems);
		}
	}

	@Override
	public final void runScan() {
		// Both lists are saved back, including the found flags and sizes set during doScan.
		CacheDatabase.saveAd1(cacheItems);
		CacheDatabase.saveAd2(residueItems);
	}
}
