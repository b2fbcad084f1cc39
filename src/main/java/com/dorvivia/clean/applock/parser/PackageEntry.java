/*
 * Per-package record of an app's package name, its version code, and its activities and services
 * grouped by the process they run in, each tagged "activity" or "service". The public constructor
 * fills it from a PackageInfo. toJson and fromJson convert it to and from a JSON object with keys
 * packageName, versionCode and processArray. Each item of processArray holds a processName and a
 * classArray of className and classStats pairs. The private no-argument constructor is used only
 * by fromJson, which then sets the fields one by one.
 */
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

public final class PackageEntry {
    
    public String packageName;
    public int versionCode;
    /**
     * Maps a process name to its components in declaration order. Within one process, activities
     * come before services because activities are collected first.
     */
    public ConcurrentHashMap<String, List<ComponentInfo>> processes;

    private PackageEntry(){
        
    }

    /**
     * The PackageInfo must have been fetched with activities and services requested, as
     * PackageScanner does with GET_ACTIVITIES | GET_SERVICES; otherwise both arrays are null and
     * processes stays empty.
     */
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
                // Components without a process name are skipped. Example: two activities in
                // process "p" and one service in "p:remote" give {"p": [act1, act2], "p:remote":
                // [svc]}.
                if (activityInfo != null && activityInfo.processName != null) {
                    String processName = activityInfo.processName;
                    List<ComponentInfo> infos;
                    // The first component of a process creates its list, and later ones append to
                    // that list.
                    if ((infos = processes.get(processName)) == null) {
                        List<ComponentInfo> list = new ArrayList<>();
                        list.add(new ComponentInfo(activityInfo.name, "activity"));
                        processes.put(processName, list);
                    } else {
                        infos.add(new ComponentInfo(activityInfo.name, "activity"));
                    }
                }
            }
        }
        if (packageInfo.services != null) {
            for (ServiceInfo serviceInfo : packageInfo.services) {
                if (serviceInfo != null && serviceInfo.processName != null) {
                    String processName = serviceInfo.processName;
                    List<ComponentInfo> infos;
                    if ((infos = processes.get(processName)) == null) {
                        List<ComponentInfo> list = new ArrayList<>();
                        list.add(new ComponentInfo(serviceInfo.name, "service"));
                        processes.put(processName, list);
                    } else {
                        infos.add(new ComponentInfo(serviceInfo.name, "service"));
                    }
                }
            }
        }
    }

    /**
     * Each process becomes an object with processName and classArray. Any JSONException abandons
     * the whole object and returns null instead of partial JSON.
     */
    public final JSONObject toJson() {
        JSONObject packageJson = new JSONObject();
        try {
            packageJson.put("packageName", packageName);
            packageJson.put("versionCode", versionCode);
            JSONArray processArray = new JSONArray();
            for (Map.Entry<String, List<ComponentInfo>> process : processes.entrySet()) {
                String processName = process.getKey();
                JSONObject processJson = new JSONObject();
                JSONArray componentArray = new JSONArray();
                for (ComponentInfo componentInfo : process.getValue()) {
                    JSONObject componentJson = new JSONObject();
                    componentJson.put("className", componentInfo.className);
                    componentJson.put("classStats", componentInfo.classStats);
                    componentArray.put(componentJson);
                }
                processJson.put("processName", processName);
                processJson.put("classArray", componentArray);
                processArray.put(processJson);
            }
            packageJson.put("processArray", processArray);
            return packageJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parsing tolerates faults at two levels. A component missing className or classStats is
     * skipped and the rest of its process is kept. A process missing processName or classArray is
     * dropped. Only a missing packageName, versionCode or processArray makes the whole result
     * null. The fields are assigned only after the loop, so a partly filled entry is never
     * returned.
     */
    public static PackageEntry fromJson(JSONObject jsonObject) {
        PackageEntry entry = new PackageEntry();
        ConcurrentHashMap<String, List<ComponentInfo>> map = new ConcurrentHashMap<>();
        try {
            String packageName = jsonObject.getString("packageName");
            int versionCode = jsonObject.getInt("versionCode");
            JSONArray processArray = jsonObject.getJSONArray("processArray");
            for (int i = 0; i < processArray.length(); i++) {
                List<ComponentInfo> list = new ArrayList<>();
                try {
                    JSONObject processJson = (JSONObject) processArray.get(i);
                    String processName = processJson.getString("processName");
                    JSONArray componentArray = processJson.getJSONArray("classArray");
                    for (int j = 0; j < componentArray.length(); j++) {
                        try {
                            JSONObject componentJson = (JSONObject) componentArray.get(j);
                            String className = componentJson.getString("className");
                            String classStats = componentJson.getString("classStats");
                            list.add(new ComponentInfo(className, classStats));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    map.put(processName, list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            entry.versionCode = versionCode;
            entry.packageName = packageName;
            entry.processes = map;
            return entry;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * classStats holds the component kind, "activity" or "service" as set by collectComponents,
     * and ActivePackageIndex tests it for "activity".
     */
    public static final class ComponentInfo {
        String className;
        public String classStats;

        public ComponentInfo(String className, String componentStats) {
            this.className = className;
            classStats = componentStats;
        }
    }
}
