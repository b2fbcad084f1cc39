/*
 * Collects app info, device info, identifiers and the requested ad count for one ad request, and
 * turns them into the JSON body that RequestRunnable hands to JsonVolleyRequest. RequestRunnable
 * sets clientInfo, deviceInfo, psDevInfo and adCount before it calls toJson.
 */
package com.taltevel.ads.internal.server.model;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltevel.ads.internal.model.AppInfo;
import com.taltevel.ads.internal.model.DeviceInfo;

public final class ServerAdRequest
{
    private Set<String> osNewPkg;
    private String psAppQuit;
    private List<String> psApps;
    private Set<String> osRunning;
    public AppInfo clientInfo;
    public DeviceInfo deviceInfo;
    public DevInfo psDevInfo;

    private int pageId;
    
    // Number of ads requested from server.
     public int adCount;
    
    private Set<String> osPkgs;

    /**
     * This method calls toJson on clientInfo, deviceInfo and psDevInfo, so all three must be set
     * first. A null there throws a NullPointerException that escapes, because only JSONException
     * is caught. The osPkgs and pageId fields are not written; null string fields drop their keys.
     */
    public final JSONObject toJson()
    {
    	JSONObject json;
    	try {
    		
    		json = new JSONObject();
    		json.put("osNewPkg", this.osNewPkg);
    		json.put("psAppQuit", this.psAppQuit);
    		json.put("psApps", this.psApps);
    		json.put("osRunning", this.osRunning);
    		json.put("clientInfo", this.clientInfo.toJson());
    		json.put("deviceInfo", this.deviceInfo.toJson());
    		json.put("psDevInfo", this.psDevInfo.toJson());
    		json.put("adCount", this.adCount);
    		
    	} catch(JSONException e) {  
    		e.printStackTrace();
    		// The null return reaches the JsonVolleyRequest constructor as the request body.
    		json = null;
    	}
        return json;
    }
    
    @Override
    public String toString()
    {
        // Unlike toJson, this string also lists osPkgs and pageId.
        return "ServerAdRequest{" +
                "osNewPkg=" + this.osNewPkg +
                ", psAppQuit='" + this.psAppQuit + '\'' +
                ", psApps=" + this.psApps +
                ", osRunning=" + this.osRunning +
                ", clientInfo=" + this.clientInfo +
                ", deviceInfo=" + this.deviceInfo +
                ", psDevInfo=" + this.psDevInfo +
                ", osPkgs=" + this.osPkgs +
                ", pageId=" + this.pageId +
                ", adCount=" + this.adCount +
                '}';
    }
}
