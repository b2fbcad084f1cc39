/*
 * Reads the bundled whitelist, a JSON asset whose file name and key names come from string
 * resources, holding an integer version and an array of package names. loadVersion reads only the
 * version and returns 0 on any failure. loadWhitelist returns both, or null on any failure, never
 * a partial list. WhitelistDao compares these with its stored version to decide whether to reseed
 * its table.
 */
package com.dorvivia.clean.boost.whitelist;

import android.content.Context;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地白名单加载类
 */

public final class WhitelistLoader {

    public static WhitelistData loadWhitelist(Context context) {
        WhitelistData whitelistData = null;
        ArrayList<String> names = new ArrayList<String>();
        try {
            InputStream input = context.getAssets().open(context.getString(R.string.white_process));
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            String json = new String(buffer, "UTF-8");
            JSONObject root = new JSONObject(json);
            int version = root.getInt(App.getInstance().getString(R.string.white_list_version));
            JSONArray nameArray = root.getJSONArray(App.getInstance().getString(R.string.white_list_title));
            for (int i = 0; i < nameArray.length(); i++) {
                names.add(nameArray.getString(i));
            }
            input.close();
            whitelistData = new WhitelistData(version, names);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return whitelistData;
    }

    public static int loadVersion(Context context) {
        int version = 0;
        InputStream input = null;
        try {
            input = context.getAssets().open(context.getString(R.string.white_process));
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            String json = new String(buffer, "UTF-8");
            // Only the version key is parsed; the names array is left unread.
            version = new JSONObject(json).getInt(App.getInstance().getString(R.string.white_list_version));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return version;
    }

    /**
     * The fields are package-private so WhitelistDao can read them directly.
     */
    public static final class WhitelistData {

        int version = 0;
        ArrayList<String> names;

        WhitelistData(int version, ArrayList<String> names) {
            this.version = version;
            this.names = names;
        }
    }
}
