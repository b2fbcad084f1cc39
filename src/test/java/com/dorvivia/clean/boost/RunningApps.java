package com.dorvivia.clean.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Parcel;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Running apps given to the host: AndroidProcesses reads /proc, which a test cannot fill, so its
 * process list and ActivityManager's per-process memory come from here. Tests name both shadows in
 * their @Config, with instrumentedPackages = "com.jaredrummler.android.processes".
 */
public final class RunningApps {
    static final List<AndroidAppProcess> processes = new ArrayList<>();
    static final Map<Integer, Integer> pssKb = new HashMap<>();

    /** Installs the package and lists one foreground process of it using pssKb kB. */
    public static void run(String packageName, int uid, int pid, int kb) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        process(packageName, uid, pid, kb);
    }

    /** Lists one more foreground process, e.g. "pkg:remote", of an installed package. */
    public static void process(String processName, int uid, int pid, int kb) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(processName);
        parcel.writeInt(pid);
        parcel.writeByte((byte) 1);
        parcel.writeInt(uid);
        parcel.setDataPosition(0);
        processes.add(AndroidAppProcess.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        pssKb.put(pid, kb);
    }

    public static void clear() {
        processes.clear();
        pssKb.clear();
    }

    @Implements(AndroidProcesses.class)
    public static class ShadowAndroidProcesses {
        @Implementation
        public static List<AndroidAppProcess> getRunningForegroundApps(Context context) {
            return new ArrayList<>(processes);
        }
    }

    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pssKb.get(pids[i]);
                infos[i].otherPss = kb == null ? 0 : kb;
            }
            return infos;
        }
    }
}
