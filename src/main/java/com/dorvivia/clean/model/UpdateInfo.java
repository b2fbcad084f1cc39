/*
 * Holds an app-update record and converts it to and from a JSON string so it can be kept as text.
 * The outer UpdateInfo carries local state (whether to notify, a download id, a download type, a
 * smartLock flag) plus an optional nested ServerInfo with the version, download and prompt
 * details. ServerInfo can also be built from a DeviceInfoMessage and can be passed in a Parcel.
 * toJsonString writes the nested object under its own key, and parseJsonString reads it back as
 * optional. DownloadInfo is a separate holder for a file path, a status and a byte size.
 */
package com.dorvivia.clean.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvivia.clean.network.ApiProtos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain mutable holder with no synchronization; every field keeps its Java default (false, 0,
 * null) until a setter or parseJsonString fills it.
 */
public class UpdateInfo {

    /**
     * JSON key names shared by both levels; JK_SMART_LOCK is written both on the outer object and
     * inside the nested serverInfo object, and each level keeps its own value.
     */
    private static final String JK_VERSION_CODE = "versionCode";
    private static final String JK_VERSION_NAME = "versionName";
    private static final String JK_DOWNLOAD_URL = "downloadUrl";
    private static final String JK_DOWNLOAD_SIZE = "downloadSize";
    private static final String JK_IS_FORCE_UPGRADE = "isForceUpgrade";
    private static final String JK_TITLE = "title";
    private static final String JK_DESCRIPTION = "description";
    private static final String JK_DISPLAY_TYPE = "displayType";
    private static final String JK_NOTIFY_UPDATE = "notifyUpdate";
    private static final String JK_DOWNLOAD_ID = "downloadId";
    private static final String JK_SERVER_INFO = "serverInfo";
    private static final String JK_DOWNLOAD_TYPE = "downloadType";
    private static final String JK_SMART_LOCK = "smartLock";

    public static final int UPGRADE_DISPLAY_DIALOG = 0;
    public static final int UPGRADE_DISPLAY_NOTIFICATION = 1;

    /**
     * 是否通知用户升级
     */
    private boolean notifyUpdate;

    /**
     * 下载ID
     */
    private long downloadId;

    /**
     * 服务器升级信息
     */
    private ServerInfo serverInfo;

    private boolean smartLock;
    private int downloadType;

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setSmartLock(boolean smartLock) {
        this.smartLock = smartLock;
    }

    public boolean isSmartLock() {
        return smartLock;
    }

    public int getDownloadType() {
        return downloadType;
    }

    /**
     * Replaces serverInfo with a new ServerInfo whose fields are copied one by one from the
     * message, for example androidId into versionName, sdkLevel into versionCode and tablet into
     * smartLock. A null message leaves the current serverInfo untouched, and no other field of
     * this object changes.
     */
    public void setSelfUpdate(ApiProtos.DeviceInfoMessage message) {
        if (message != null) {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setVersionName(message.androidId);
            serverInfo.setVersionCode(message.sdkLevel);
            serverInfo.setTitle(message.deviceCountry);
            serverInfo.setDescription(message.networkCountry);
            serverInfo.setDownloadSize(message.networkType);
            serverInfo.setDownloadURL(message.configLanguage);
            serverInfo.setDisplayType(message.timezoneOffset);
            serverInfo.setForceUpgrade(message.rtl);

            serverInfo.setSmartLock(message.tablet);
            setServerInfo(serverInfo);
        }
    }

    /**
     * obj must not be null: only JSONException is caught, so a null obj throws out of this method.
     * The serverInfo key is left out when there is none, which parseJsonString accepts through
     * optJSONObject; if a put fails, the JSON built so far is still returned.
     */
    public static String toJsonString(UpdateInfo obj) {
        JSONObject json = new JSONObject();
        try {
            ServerInfo serverInfo = obj.getServerInfo();
            if (serverInfo != null) {
                JSONObject serverInfoJson = ServerInfo.toJson(serverInfo);
                json.put(JK_SERVER_INFO, serverInfoJson);
            }
            json.put(JK_NOTIFY_UPDATE, obj.isNotifyUpdate());
            json.put(JK_DOWNLOAD_ID, obj.getDownloadId());
            json.put(JK_DOWNLOAD_TYPE, obj.getDownloadType());
            json.put(JK_SMART_LOCK, obj.isSmartLock());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns null for a null or empty string, for text that is not a JSON object, or when any of
     * notifyUpdate, downloadId, downloadType or smartLock is missing or of the wrong type, because
     * obj is created only after all four reads succeed.
     */
    public static UpdateInfo parseJsonString(String jsonString) {
        UpdateInfo obj = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);

                boolean notifyUpdate = json.getBoolean(JK_NOTIFY_UPDATE);
                long downloadId = json.getLong(JK_DOWNLOAD_ID);
                int downloadType = json.getInt(JK_DOWNLOAD_TYPE);
                boolean smartLock = json.getBoolean(JK_SMART_LOCK);

                obj = new UpdateInfo();
                obj.setNotifyUpdate(notifyUpdate);
                obj.setDownloadId(downloadId);
                obj.setDownloadType(downloadType);
                obj.setSmartLock(smartLock);

                // An absent serverInfo leaves the field null. A present but incomplete one also
                // ends as null, since ServerInfo.parseJson returns null on its own failure while
                // the outer object is still returned.
                JSONObject serverInfoJson = json.optJSONObject(JK_SERVER_INFO);
                if (serverInfoJson != null) {
                    ServerInfo serverInfo = ServerInfo.parseJson(serverInfoJson);
                    obj.setServerInfo(serverInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    @Override
    public String toString() {
        // ServerInfo does not override toString, so the nested part prints in the default
        // class-name-and-hash form, or as null.
        return "[downloadId:" + downloadId + " notifyUpdate:" + notifyUpdate + " downloadType:" + downloadType+"] serverInfo-->" + serverInfo;
    }

    /**
     * Nested update details that can be written both to JSON and to an Android Parcel. The two
     * formats are independent, so a new field has to be added to toJson, parseJson, writeToParcel
     * and the Parcel constructor separately.
     */
    public static class ServerInfo implements android.os.Parcelable {

        /**
         * 是否智能锁升级
         */
        private boolean smartLock;

        /**
         * 版本号
         */
        private int versionCode;

        /**
         * 版本名称
         */
        private String versionName;

        /**
         * 下载的Url地址
         */
        private String downloadURL;

        /**
         * 下载文件的大小
         */
        private int downloadSize;

        /**
         * 升级提示的标题title
         */
        private String title;

        /**
         * 升级提示的内容
         */
        private String description;

        /**
         * 是否强制升级
         */
        private boolean isForceUpgrade;

        /**
         * 提示升级的展示方式
         */
        private int displayType;

        /**
         * Catches every Exception, so a null obj yields an empty JSONObject instead of throwing. A
         * null string field is not stored at all, because JSONObject.put with a null value removes
         * the key.
         */
        public static JSONObject toJson(ServerInfo obj) {
            JSONObject json = new JSONObject();
            try {
                json.put(JK_VERSION_CODE, obj.getVersionCode());
                json.put(JK_VERSION_NAME, obj.getVersionName());
                json.put(JK_DOWNLOAD_URL, obj.getDownloadURL());
                json.put(JK_DOWNLOAD_SIZE, obj.getDownloadSize());
                json.put(JK_TITLE, obj.getTitle());
                json.put(JK_DESCRIPTION, obj.getDescription());
                json.put(JK_IS_FORCE_UPGRADE, obj.isForceUpgrade());
                json.put(JK_DISPLAY_TYPE, obj.getDisplayType());
                json.put(JK_SMART_LOCK,obj.isSmartLock());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * json must not be null, since only JSONException is caught. Every key is required: a
         * missing or mistyped one makes the matching get call throw, and the caught exception
         * leaves the result null. So a ServerInfo written by toJson with a null versionName,
         * downloadURL, title or description comes back here as null.
         */
        public static ServerInfo parseJson(JSONObject json) {
            ServerInfo obj = null;
            try {
                int versionCode = json.getInt(JK_VERSION_CODE);
                String versionName = json.getString(JK_VERSION_NAME);
                String downloadUrl = json.getString(JK_DOWNLOAD_URL);
                int downloadSize = json.getInt(JK_DOWNLOAD_SIZE);
                String title = json.getString(JK_TITLE);
                String description = json.getString(JK_DESCRIPTION);
                boolean isForceUpgrade = json.getBoolean(JK_IS_FORCE_UPGRADE);
                int displayType = json.getInt(JK_DISPLAY_TYPE);
                boolean smartLock = json.getBoolean(JK_SMART_LOCK);

                obj = new ServerInfo();
                obj.setVersionCode(versionCode);
                obj.setVersionName(versionName);
                obj.setDownloadURL(downloadUrl);
                obj.setDownloadSize(downloadSize);
                obj.setTitle(title);
                obj.setDescription(description);
                obj.setForceUpgrade(isForceUpgrade);
                obj.setDisplayType(displayType);
                obj.setSmartLock(smartLock);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        public boolean isForceUpgrade() {
            return isForceUpgrade;
        }

        public void setForceUpgrade(boolean isForceUpgrade) {
            this.isForceUpgrade = isForceUpgrade;
        }

        public int getDisplayType() {
            return displayType;
        }

        public void setDisplayType(int displayType) {
            this.displayType = displayType;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getDownloadURL() {
            return downloadURL;
        }

        public void setDownloadURL(String downloadURL) {
            this.downloadURL = downloadURL;
        }

        public int getDownloadSize() {
            return downloadSize;
        }

        public void setDownloadSize(int downloadSize) {
            this.downloadSize = downloadSize;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Android calls this to rebuild ServerInfo objects from a Parcel through the protected
         * constructor; newArray returns an array whose slots are all null.
         */
        public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
            @Override
            public final ServerInfo createFromParcel(Parcel source) {
                return new ServerInfo(source);
            }

            @Override
            public final ServerInfo[] newArray(int size) {
                return new ServerInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written into the Parcel.
            return 0;
        }

        /**
         * The write order here must match the read order in ServerInfo(Parcel): versionCode,
         * versionName, downloadURL, downloadSize, title, description, isForceUpgrade,
         * displayType, smartLock.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.versionCode);
            dest.writeString(this.versionName);
            dest.writeString(this.downloadURL);
            dest.writeInt(this.downloadSize);
            dest.writeString(this.title);
            dest.writeString(this.description);
            // Booleans are stored as one byte, 1 or 0, and read back as true for any nonzero byte.
            dest.writeByte(this.isForceUpgrade ? (byte) 1 : (byte) 0);
            dest.writeInt(this.displayType);
            dest.writeByte(this.smartLock ? (byte) 1 : (byte) 0);
        }

        /**
         * Used by parseJson and setSelfUpdate, which then fill the fields through the setters.
         */
        public ServerInfo() {
        }

        protected ServerInfo(Parcel in) {
            this.versionCode = in.readInt();
            this.versionName = in.readString();
            this.downloadURL = in.readString();
            this.downloadSize = in.readInt();
            this.title = in.readString();
            this.description = in.readString();
            this.isForceUpgrade = in.readByte() != 0;
            this.displayType = in.readInt();
            this.smartLock = in.readByte() != 0;
        }

        public boolean isSmartLock() {
            return smartLock;
        }

        public void setSmartLock(boolean smartLock) {
            this.smartLock = smartLock;
        }
    }


    /**
     * Holder that UpdateInfo itself never references; its fields are public and also have setters,
     * so either route can change them.
     */
    public static class DownloadInfo {
        public String filePath;
        public int status;
        public long fileSize;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        @Override
        public String toString() {
            // fileSize is shown in whole kilobytes with integer division, so 1536 bytes prints as
            // 1KB and anything under 1024 bytes prints as 0KB.
            return "[path:" + filePath + " status:" + status + " size:" + fileSize / 1024 + "KB]";
        }
    }

    public boolean isNotifyUpdate() {
        return notifyUpdate;
    }

    public void setNotifyUpdate(boolean notifyUpdate) {
        this.notifyUpdate = notifyUpdate;
    }
}
