package com.dorvivia.clean.applock.parser;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One installed package: its name, its version code, and its activities and services grouped by
 * the process they run in.
 */
public final class PackageEntry {
    
    public String packageName;
    public int versionCode;
    /**
     * Each key is a process name, and its value lists the components in that process, tagged
     * "activity" or "service". Activities and services that share a process share one list.
     */
    public ConcurrentHashMap<String, List<ComponentInfo>> processes;

    /**
     * Used only by fromJson, which fills every field.
     */
    private PackageEntry(){
        
    }

    public PackageEntry(PackageInfo packageInfo){
        packageName = packageInfo.packageName;
        versionCode = packageInfo.versionCode;
        processes = new ConcurrentHashMap<>();
        collectComponents(packageInfo);
    }
    
    private void collectComponents(PackageInfo packageInfo) {
        if (processes == null) {
            return;
        }
        if (packageInfo.activities != null) {
            for (ActivityInfo activityInfo : packageInfo.activities) {
                // Components without a process name are skipped, since ConcurrentHashMap rejects
                // null keys.
                if (activityInfo != null && activityInfo.processName != null) {
                    String activityName = activityInfo.processName;
                    List<ComponentInfo> infos;
                    if ((infos = processes.get(activityName)) == null) {
                        List<ComponentInfo> list = new ArrayList<>();
                        list.add(new ComponentInfo(activityInfo.name, "activity"));
                        processes.put(activityName, list);
                    } else {
                        infos.add(new ComponentInfo(activityInfo.name, "activity"));
                    }
                }
            }
        }
        if (packageInfo.services != null) {
            for (ServiceInfo serviceInfo : packageInfo.services) {
                if (serviceInfo != null && serviceInfo.processName != null) {
                    String serviceName = serviceInfo.processName;
                    List<ComponentInfo> infos;
                    if ((infos = processes.get(serviceName)) == null) {
                        List<ComponentInfo> list = new ArrayList<>();
                        list.add(new ComponentInfo(serviceInfo.name, "service"));
                        processes.put(serviceName, list);
                    } else {
                        infos.add(new ComponentInfo(serviceInfo.name, "service"));
                    }
                }
            }
        }
    }

    /**
     * Output shape: {packageName, versionCode, processArray:[{processName, classArray:[{className,
     * classStats}]}]}. Returns null if a JSONException occurs.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("packageName", packageName);
            jsonObject2.put("versionCode", versionCode);
            JSONArray array = new JSONArray();
            for (Map.Entry<String, List<ComponentInfo>> e : processes.entrySet()) {
                String processName = e.getKey();
                JSONObject jsonObject3 = new JSONObject();
                JSONArray array2 = new JSONArray();
                for (ComponentInfo componentInfo : e.getValue()) {
                    JSONObject jsonObject4 = new JSONObject();
                    jsonObject4.put("className", componentInfo.className);
                    jsonObject4.put("classStats", componentInfo.classStats);
                    array2.put(jsonObject4);
                }
                jsonObject3.put("processName", processName);
                jsonObject3.put("classArray", array2);
                array.put(jsonObject3);
            }
            jsonObject2.put("processArray", array);
            return jsonObject2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the shape written by toJson. A missing packageName, versionCode or processArray yields
     * null, while a bad process or component entry is skipped and the rest are kept.
     */
    public static PackageEntry fromJson(JSONObject jsonObject) {
        PackageEntry builder = new PackageEntry();
        ConcurrentHashMap<String, List<ComponentInfo>> map = new ConcurrentHashMap<>();
        try {
            String packageName = jsonObject.getString("packageName");
            int versionCode = jsonObject.getInt("versionCode");
            JSONArray array = jsonObject.getJSONArray("processArray");
            for (int i = 0; i < array.length(); i++) {
                List<ComponentInfo> list = new ArrayList<>();
                try {
                    JSONObject jsonObject2 = (JSONObject) array.get(i);
                    String processName = jsonObject2.getString("processName");
                    JSONArray array2 = jsonObject2.getJSONArray("classArray");
                    for (int j = 0; j < array2.length(); j++) {
                        try {
                            JSONObject jsonObject3 = (JSONObject) array2.get(j);
                            String className = jsonObject3.getString("className");
                            String classStats = jsonObject3.getString("classStats");
                            list.add(new ComponentInfo(className, classStats));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A process whose processName or classArray is unreadable is left out
                    // entirely. A process with some bad components keeps the good ones.
                    map.put(processName, list);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            builder.versionCode = versionCode;
            builder.packageName = packageName;
            builder.processes = map;
            return builder;
        } catch (JSONException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    public static final class ComponentInfo {
        String className;
        /**
         * Holds "activity" or "service" when built from a PackageInfo. ActivePackageIndex tests it
         * against "activity".
         */
        public String classStats;

        public ComponentInfo(String className, String componentStats) {
            this.className = className;
            classStats = componentStats;
        }
    }
}
