/*
 * Singleton that keeps an in-memory list of PackageEntry for each installed package except this
 * app, saves it to the dependencylist table, and does its work through messages on its own
 * background handler. The state field moves through INIT, SCANNING, FINISHED_SCAN and FINISHED as
 * those messages run; it is volatile because other threads set it before posting. A first run goes
 * FINISHED_INIT, then SAVE_TO_DATABASE, then END_SCAN. Later runs start with SAVE_TO_MEMORY, which
 * loads the saved list and rescans only if the installed packages differ. Package broadcasts
 * arrive as PROCESS_CHANGE, which updates a single entry.
 */
package com.dorvivia.clean.applock.parser;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.ExcludeSelfFilter;
import com.dorvivia.clean.applock.parser.dependency.DatabaseHelper;
import com.dorvivia.clean.applock.parser.dependency.DependencyDao;
import com.dorvivia.clean.applock.parser.dependency.DependencyValues;
import com.dorvivia.clean.utils.AppPackageManager;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.BackgroundHandler;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class PackageScanner implements BackgroundHandler.MessageListener {
    
    /**
     * Message codes and state values share one int space for different uses: 1 to 7 are handler
     * message codes, and 17 to 21 are values of the state field.
     */
    public static final int NOTIFY = 6;
    public static final int PROCESS_CHANGE = 7;

    public static final int INIT = 17;
    /**
     * Preference flag set after the first full scan. LockHelper reads it to choose between a fresh
     * scan and loading from the database.
     */
    public static final String PREF_KEY_INIT = "has_init_package_dependency";
    public static final int FINISHED_INIT = 1;
    public static final int SAVE_TO_DATABASE = 2;
    public static final int SAVE_TO_MEMORY = 3;
    public static final int START_SCAN = 5;
    public static final int END_SCAN = 4;
    public static final int SCANNING = 18;
    public static final int FINISHED_SCAN = 19;

    public static final int FINISHED = 20;
    public static final int UNKNOWN = 21;
    public static PackageScanner instance;

    private AppPackageManager packageManager;
    /**
     * After construction this list is changed only on paths that start in onHandleMessage.
     * Listeners are passed this same list object, which is why LockHelper copies it before handing
     * it to another thread.
     */
    private List<PackageEntry> packages;
    public ArrayList<ScanListener> listeners;

    public BackgroundHandler handler;
    private DependencyDao dependencyDao;
    public volatile int state = UNKNOWN;

    public PackageStatusReceiver receiver= new PackageStatusReceiver();

    public static PackageScanner getInstance() {
        if (instance == null) {
            synchronized (PackageScanner.class) {
                if (instance == null) {
                    instance = new PackageScanner();
                }
            }
        }
        return instance;
    }

    private PackageScanner() {
        packageManager = new AppPackageManager(App.getInstance());
        packages = new ArrayList<>();
        dependencyDao = new DependencyDao(App.getInstance());
            // 注册广播监听的动作
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            // The receiver gets package added, removed and replaced broadcasts whose data uses the
            // package scheme.
            App.getInstance().registerReceiver(this.receiver, filter);
    }

    /**
     * Rebuilds packages from scratch. Each installed package is looked up again with
     * GET_ACTIVITIES and GET_SERVICES so that PackageEntry can record its components. A package
     * that disappears between the two calls, or whose lookup fails with a runtime error, is left
     * out.
     */
    private void loadInstalledPackages() {
        if (packages != null) {
            packages.clear();
        }
        // 依次扫描所有的包名，并进行注册，注册到package的列表上
        List<PackageInfo> packageInfos = ExcludeSelfFilter.filterOutSelf(packageManager.getInstalledPackages(0));
        if (packageInfos.size() > 0) {
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo != null && packageInfo.packageName != null) {
                    try {
                        packages.add(new PackageEntry(packageManager
                                .getPackageInfo(packageInfo.packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES)));
                    } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Creates the background handler on first use. LockHelper and PackageStatusReceiver call this
     * before posting, since they can post before this class has handled any message.
     */
    final void ensureHandler() {
        if (handler == null) {
            handler = new BackgroundHandler("dependency", this);
        }
    }

    private static final class PackageVersion {
        String packageName;
        int versionCode;

        PackageVersion(String packageName, int versionCode) {
            this.packageName = packageName;
            this.versionCode = versionCode;
        }
    }

    /**
     * Returns true when the installed packages differ from the loaded list, first by count and
     * then by a version change of any package with the same name. Example: 40 cached and 41
     * installed returns true at once, while 40 and 40 with one versionCode raised returns true
     * inside the loop.
     */
    private boolean hasPackageChanges() {
        List<PackageVersion> packageVersions = null;
        if (packages != null && packages.size() != 0) {
            packageVersions = new ArrayList<>();
            for (PackageEntry packageEntry : packages) {
                packageVersions.add(new PackageVersion(packageEntry.packageName,
                        packageEntry.versionCode));
            }
        }
        List<PackageInfo> packageInfos = ExcludeSelfFilter.filterOutSelf(packageManager.getInstalledPackages(0));
        // The value -1 marks a missing list, so an empty cache (-1) against any installed list (0
        // or more) counts as a change.
        int cachedCount = packageVersions != null ? packageVersions.size() : -1;
        int installedCount = packageInfos != null ? packageInfos.size() : -1;
        if (installedCount != cachedCount) {
            return true;
        }
        if (packageInfos != null && packageInfos.size() > 0) {
            for (PackageInfo info : packageInfos) {
                if (info != null && info.packageName != null) {
                    try {
                        // If the lookup fails, info keeps the result of the first query, which
                        // still carries a versionCode to compare.
                        info = packageManager.getPackageInfo(info.packageName, 0);
                    } catch (RuntimeException | PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (isVersionChanged(info, packageVersions)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only a package present in both lists with different version codes counts as changed; a
     * package missing from the history does not.
     */
    private static boolean isVersionChanged(PackageInfo packageInfo, List<PackageVersion>
            historyPackages) {
        boolean changed = false;
        for (PackageVersion packageVersion : historyPackages) {
            if (TextUtils.equals(packageVersion.packageName, packageInfo
                    .packageName) && packageVersion.versionCode != packageInfo
                    .versionCode) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * Clears the whole table first, then writes one row per named entry inside a single
     * transaction. An exception rolls back the inserts but not the delete, which ran before the
     * transaction began.
     */
    private void saveToDatabase() {
        if (dependencyDao.database == null) {
            dependencyDao.database = DatabaseHelper.getInstance().getWritableDatabase();
        }
        dependencyDao.database.delete("dependencylist", null, null);
        if (packages == null) {
            return;
        }
        if (packages.size() == 0) {
            return;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
        if (database != null) {
            database.beginTransaction();
            try {
                for (PackageEntry packageEntry : packages) {
                    if (TextUtils.isEmpty(packageEntry.packageName)) {
                        continue;
                    }
                    database = DatabaseHelper.getInstance().getWritableDatabase();
                    database.replace("dependencylist", null, DependencyValues
                            .toContentValues(packageEntry.packageName,
                                    packageEntry));
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public void onHandleMessage(Message message) {
        switch (message.what) {
            // Handles a change to one package. Its old entry is dropped; if the package is still
            // installed, a fresh entry is added and its row replaced, otherwise its row is
            // deleted. Listeners then get onScanComplete with the whole list. State becomes
            // FINISHED, which also stops the NOTIFY repeat.
            case PROCESS_CHANGE: {
                Context context = App.getInstance();
                String packageName = (String) message.obj;
                PackageInfo packageInfo = AppUtils.getPackageInfo(context, packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
                if (packageInfo == null) {
                    removePackage(packageName);
                    if (!TextUtils.isEmpty(packageName)) {
                        if (dependencyDao.database == null) {
                            dependencyDao.database = DatabaseHelper.getInstance().getWritableDatabase();
                        }
                        dependencyDao.database.delete("dependencylist", DependencyValues.processSelection, new String[]{packageName});
                    }
                } else {
                    removePackage(packageName);
                    if (packages == null) {
                        packages = new ArrayList<>();
                    }
                    PackageEntry packageEntry = new PackageEntry(packageInfo);
                    packages.add(packageEntry);
                    if (!TextUtils.isEmpty(packageName)) {
                        if (dependencyDao.database == null) {
                            dependencyDao.database = DatabaseHelper.getInstance().getWritableDatabase();
                        }
                        dependencyDao.database.replace("dependencylist", null, DependencyValues.toContentValues(packageName, packageEntry));
                    }
                }
                state = FINISHED;
                if (listeners != null) {
                    for (ScanListener next : listeners) {
                        next.onScanComplete(packages);
                    }
                }
                break;
            }
            // First-run path: scan, set the preference flag, then hand off to SAVE_TO_DATABASE,
            // which in turn posts END_SCAN.
            case FINISHED_INIT:
                loadInstalledPackages();
                PreferenceHelper.getInstance().putBoolean(PREF_KEY_INIT, true);
                handler.obtainMessage(SAVE_TO_DATABASE).sendToTarget();
                break;
            case SAVE_TO_DATABASE:
                state = SCANNING;
                saveToDatabase();
                handler.obtainMessage(END_SCAN).sendToTarget();
                break;
            // Later-run path: the saved list replaces the one in memory, and a rescan is queued
            // only if hasPackageChanges finds a difference from the installed packages.
            case SAVE_TO_MEMORY:
                packages = dependencyDao.loadDependencies();
                if(hasPackageChanges()) {
                    handler.obtainMessage(START_SCAN).sendToTarget();
                } else {
                    handler.obtainMessage(END_SCAN).sendToTarget();
                }
                break;
            // Reposts itself every 50 ms until state is FINISHED and sends listeners onScanUpdated
            // with the current list each time. Queued NOTIFY messages are dropped before the next
            // one is sent, so repeats do not pile up.
            case NOTIFY:
                handler.removeMessages(NOTIFY);
                if (state != FINISHED) {
                    handler.sendEmptyDelayed(NOTIFY, 50L);
                }
                if (listeners != null) {
                    for (ScanListener next : listeners) {
                        next.onScanUpdated(packages);
                    }
                }
                break;
            // Full rescan: reload and save the list, cancel pending NOTIFY updates, call
            // onScanComplete on each listener, then let END_SCAN set FINISHED.
            case START_SCAN:
                state = SCANNING;
                loadInstalledPackages();
                saveToDatabase();
                handler.removeMessages(NOTIFY);
                if (listeners != null) {
                    for (ScanListener scanNotify : listeners) {
                        scanNotify.onScanComplete(this.packages);
                    }
                }
                handler.obtainMessage(END_SCAN).sendToTarget();
                break;
            case END_SCAN:
                state = FINISHED;
                break;
        }
    }

    /**
     * Removes the first entry with a matching name. The break right after remove ends the loop, so
     * the iterator does not move on over the changed list.
     */
    private void removePackage(String packageName) {
        if (packages == null) {
            return;
        }
        if (packages.size() == 0) {
            return;
        }
        for (PackageEntry currentPackageEntry : packages) {
            if (TextUtils.equals(currentPackageEntry.packageName, packageName)) {
                packages.remove(currentPackageEntry);
                break;
            }
        }
    }

    public interface ScanListener {
        void onScanComplete(List<PackageEntry> packages);
        void onScanUpdated(List<PackageEntry> packages);
    }
}
