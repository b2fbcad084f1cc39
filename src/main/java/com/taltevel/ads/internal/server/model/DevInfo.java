/*
 * Carries device identifiers and the app version name for one ad request and turns them into the
 * JSON object that ServerAdRequest.toJson stores under the psDevInfo key.
 */
package com.taltevel.ads.internal.server.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class DevInfo
{
    public String versionName;
    public String imei;
    public String androidAdId;
    public String androidId;
    public String mac;
    public String btMac;
    public String fbAid;
    
    /**
     * The keys match the field names exactly; a null field leaves its key out, because org.json
     * removes a key that is put with a null value.
     */
    public final JSONObject toJson()
    {
    	JSONObject json;
    	try {
    		json = new JSONObject();
	        json.put("versionName", this.versionName);
	        json.put("imei", this.imei);
        	json.put("androidAdId", this.androidAdId);
	        json.put("androidId", this.androidId);
	        json.put("mac", this.mac);
	        json.put("btMac", this.btMac);
	        json.put("fbAid", this.fbAid);
    	} catch(JSONException e) {
    		e.printStackTrace();
    		// On a JSONException the whole result is null, not a partial object, so callers must
    		// cope with a null return.
    		json = null;
    	}
        return json;
    }
    
    @Override
    public String toString()
    {
        return "PsDevInfo{" +
                "versionName='" + versionName + '\'' +
                ", imei='" + imei + '\'' +
                ", androidAdId='" + androidAdId + '\'' +
                ", androidId='" + androidId + '\'' +
                ", mac='" + mac + '\'' +
                ", btMac='" + btMac + '\'' +
                ", fbAid='" + fbAid + '\'' +
                '}';
    }
}
