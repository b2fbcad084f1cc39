/*
 * Base flow for junk scanners. Subclasses call prepare first so scanFlag is set, then use it to
 * load items, and onPrepare reports the item count. doScan expands each item into files with
 * collectFiles, sizes them, and records each file of positive size as a JunkInfo; runScan lets
 * subclasses store the items. scannedPaths is shared across items, so a path found under two items
 * is counted once.
 */
package com.dorvivia.clean.cleaner.scan;

import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.JunkInfo;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.recycle.delete.JunkFileDeleter;
import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;
import com.dorvivia.clean.cleaner.scan.model.ScanModel;
import com.dorvivia.clean.cleaner.scan.optimize.JunkStatusChecker;
import com.dorvivia.clean.cleaner.scan.optimize.ScanItemOptimizer;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.cleaner.scanutil.CleanWhitelist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class JunkScanner extends JunkScanTask {
	protected List<ScanItem> items = new ArrayList<>();
	/**
	 * Paths already recorded in this scan; a path is added only when its size is positive.
	 */
	protected Set<String> scannedPaths = new HashSet<>();
	protected int scanFlag = -1;
	/**
	 * Ignored paths for this type, reloaded at the start of each doScan; measureSize reports them
	 * as -1.
	 */
	protected Set<String> excludedPaths = new HashSet<>();

	public JunkScanner(JunkType jType, ScanModel model) {
		super(jType, model);
	}

	@Override
	protected void prepare() {
		// Pre-run scenes always keep 383. Otherwise a recent scan of this type gives 299, a due
		// schedule keeps 383, and anything else gives 367.
		int flag = 383;
		if (scene == CleanScene.Pre_Schedule || scene == CleanScene.Pre_InstallApp
				|| scene == CleanScene.Pre_UnInstallApp) {
			new StringBuilder("加载:").append("cleanScene = ").append(scene).append(" junkType = ").append(
					getJunkType()).append(",属于预执行任务, 无条件使用 FLAG_ALL 加载扫描项！");
		} else if (JunkStatusChecker.isScannedRecently(junkType)) {
			flag = 299;
			new StringBuilder("加载:").append("cleanScene = ").append(scene).append(" junkType = ").append(
					getJunkType()).append(",仍在复用大小时间范围内，使用 FLAG_ALL_FOUND 加载扫描项！");
		} else {
			if (ScanItemOptimizer.isScheduleDue()) {
				new StringBuilder("加载:").append("cleanScene = ").append(scene).append(" junkType = ").append(
						getJunkType()).append(", 使用 FLAG_ALL 加载扫描项！");
			} else {
				flag = 367;
				new StringBuilder("加载:").append("cleanScene = ").append(scene).append(" junkType = ").append(
						getJunkType()).append(",仍在复用扫描项时间范围内， 使用 FLAG_COMMON 加载扫描项！");
			}
		}

		scanFlag = flag;
	}

	@Override
	protected final void onPrepare() {
		addCount(items.size());
	}

	@Override
	protected void doScan() {
		excludedPaths = IgnoreDao.getIgnoreFilePathsByType(junkType);
		boolean isScannedRecnetly = JunkStatusChecker.isScannedRecently(junkType);
		for (ScanItem item : CleanUtils.nullToEmpty(items)) {
			try {
				// Cancellation is checked once per item, so an item that has started finishes its
				// files first.
				if (canceled) {
					return;
				}

				if (logSwitch.tryAcquire()) {
					CleanMessage.ItemScanStart.send(scanId, scene, item.content);
				}

				long suspensionCost = 0L;
				List<File> subPaths = collectFiles(item);
				for (File sub : CleanUtils.nullToEmpty(subPaths)) {
					String subPath = sub.getAbsolutePath();

					if (scannedPaths.contains(subPath)) {
						continue;
					}

					long subSize = 0L;
					// reuse the size found before for these item states while it is still recent
					if (isScannedRecnetly && (item.status == 32
                            || item.status == 2
                            || item.status == 8)) {
						// Reuse only applies to a single path. For example, an item with status 2,
						// foundSize 4096 and one file gets 4096 without touching the disk, while
						// an item with two files measures each one.
						if (subPaths.size() == 1) {
							subSize = item.foundSize;
						} else {
							subSize = measureSize(sub, true);
						}
					} else {
						subSize = measureSize(sub, true);
					}

					// Zero means empty, whitelisted or already queued for deletion, and -1 means
					// ignored. Neither creates an entry or marks the path as scanned.
					if (subSize > 0L) {
						Integer id = nextTaskId();

						JunkInfo junk = new JunkInfo();
						junk.id = id;
						junk.content = subPath;
						junk.size = subSize;
						junk.appId = item.appId;
						junk.description = item.description;
						// Entries with neither an app nor a description show their path instead.
						if (junk.appId == null && junk.description == null) {
							junk.description = subPath;
						}

						suspensionCost += subSize;
						junkTypeStatus.groupInfoMap.put(id, junk);

						scannedPaths.add(subPath);
					}
				}

				// The item total is the sum of its new files: 100 + 300 gives foundSize 400, which
				// is stored so that a later recent scan can reuse it.
				if (suspensionCost > 0L) {
					item.found = true;
					item.foundSize = suspensionCost;
					completeStatus();
					addSize(suspensionCost);
				}

				if (suspensionCost < 0L) {
					item.status = 256;
				}
			} catch (Exception e) {
				(new String[1])[0] = "扫描失败，信息：" + item;
			} finally {
				// Runs for every item, including on cancel and on failure.
				resetStatus();
			}
		}
	}

	/**
	 * Default expansion: the item's own path if it exists, otherwise nothing. ApkFileScanner
	 * overrides this.
	 */
	protected List<File> collectFiles(ScanItem item) {
		List<File> subFiles = new ArrayList<File>();

		File root = new File(item.content);
		if (root.exists()) {
			subFiles.add(root);
		}
		return subFiles;
	}

	/**
	 * Returns bytes to count, 0 for nothing to count, or -1 for an ignored path. A whitelisted or
	 * ignored directory is never opened. Otherwise children are summed with -1 treated as 0, so
	 * files of 100 and 200 plus an ignored one give 300.
	 */
	private long measureSize(File root, boolean enableCheckWhiteSuffix) {
		if (root != null) {
			String path = root.getAbsolutePath();
			if (root.isDirectory()) {
				if (enableCheckWhiteSuffix && CleanWhitelist.getWhitePaths().contains(path)) {
					return 0L;
				}

				if (excludedPaths.contains(path)) {
					return -1L;
				}

				long size = 0L;

				File[] children = root.listFiles();
				if (children != null) {
					for (File sub : children) {
						// An ignored child (-1) adds nothing.
						size += Math.max(0L, measureSize(sub, enableCheckWhiteSuffix));
					}
				}

				return size;
			} else {
				if (enableCheckWhiteSuffix && CleanWhitelist.getWhitePaths().contains(path)) {
					return 0L;
				}

				if (excludedPaths.contains(path)) {
					return -1L;
				}

				if (enableCheckWhiteSuffix) {
					String suffix = CleanUtils.getFileExtension(root);
					if (CleanWhitelist.getWhiteSuffixes().contains(suffix)) {
						return 0L;
					}
				}

				// Files already queued in the deleter for this junk type give 0, so they are not
				// counted a second time.
				JunkFileDeleter deleter = JunkFileDeleter.getInstance();
				boolean isDeleted = deleter.junkFilesByType != null && deleter.junkFilesByType.containsKey(junkType)
						&& deleter.junkFilesByType.get(junkType).contains(path);
				if (isDeleted) {
					return 0L;
				}

				return root.length();
			}
		}

		return 0L;
	}


	/**
	 * 将扫描到结果存入缓存
	 */
	public abstract void runScan();

	/**
	 * 返回扫描项列表
	 */
	public final List<ScanItem> describe() {
		// Returns the live list, so changes made through it affect this scanner.
		return items;
	}
}
