package com.dorvivia.clean.cleaner.scan;

import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.db.CacheDatabase;
import com.dorvivia.clean.cleaner.scan.model.ScanModel;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;

public final class LogScanner extends JunkScanner {

    public LogScanner(JunkType junkType, ScanModel scanModel) {
        super(junkType, scanModel);
    }

    @Override
    protected final void prepare() {
        super.prepare();

        // InstallApp keeps whatever items super.prepare left.
        if (scene == CleanScene.InstallApp) {
            //不需要处理
        } else if (scene == CleanScene.UnInstallApp || scene == CleanScene.Pre_InstallApp || scene == CleanScene.Pre_UnInstallApp) {//应用卸载
            // In the uninstall and pre-install scenes, the first element of args is cast to a
            // String package name.
            String packageName = (String) CleanUtils.getFirstElement (args);
            items = CacheDatabase.queryLogByPackage(packageName);
        } else {
            items = CacheDatabase.queryLogByStatus(scanFlag);
        }
    }

    /**
     * 扫描结果保存在数据库
     */
    @Override
    public final void runScan() {
        CacheDatabase.saveLog(items);
    }

}
