/*
 * Holds facts about the installed app and its user state as a mutable bean that fastjson turns
 * into a JSON object. The facts are country strings, channel and attribution fields, file and
 * signature digests, package name and version, login flags, a parallel-install marker and version,
 * the installer package, a user group and a debug flag. Each field's @JSONField name equals its
 * Java field name, so the JSON keys match the fields. Callers fill an instance through the setters
 * after construction, then read it with toJson or nest it under the "clientInfo" key of
 * AdPolicyRequest. No setter checks its input, so null strings and zero numbers pass through
 * unchanged.
 */
package com.dorvivia.clean.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

/**
 * 附加信息-包信息
 */
public class AdClientInfo implements JSONConstants, EscapeProguard {
    @JSONField(name = "gpCountry")
    private String gpCountry;

    @JSONField(name = "channel")
    private String channel;

    @JSONField(name = "fileMD5")
    private String fileMD5;

    @JSONField(name = "pkgName")
    private String pkgName;

    @JSONField(name = "signatureMD5")
    private String signatureMD5;

    @JSONField(name = "versionCode")
    private int versionCode;

    @JSONField(name = "versionName")
    private String versionName;

    @JSONField(name = "isLoginFB")
    private boolean isLoginFB;

    @JSONField(name = "isLoginGP")
    private boolean isLoginGP;

    @JSONField(name = "isLoginFBInPS")
    private boolean isLoginFBInPS;

    @JSONField(name = "isLoginGPInPS")
    private boolean isLoginGPInPS;

    /**
     * Stored as an int rather than a boolean, so the JSON carries a number instead of true or
     * false; nothing in this class limits which numbers it may hold.
     */
    @JSONField(name = "isInstallParallel")
    private int isInstallParallel;

    @JSONField(name = "parallelVersionCode")
    private int parallelVersionCode;

    @JSONField(name = "installerPackageName")
    private String installerPackageName;

    @JSONField(name = "psGpCountry")
    private String psGpCountry;
    @JSONField(name = "channelNetwork")
    private String channelNetwork;
    @JSONField(name = "channelCampaign")
    private String channelCampaign;
    @JSONField(name = "channelAdGroup")
    private String channelAdGroup;
    /**
     * An int key with no range rule here; an unset group serializes as 0, not as a missing key.
     */
    @JSONField(name = "userGroupId")
    private int userGroupId;

    @JSONField(name = "debug")
    private boolean debug;

    /**
     * Runs fastjson over the new instance while every field still holds its default: null for
     * strings, 0 for ints and false for booleans.
     */
    public AdClientInfo() {
        // serialize once up front; the result is discarded
        try {
            JSON.toJSON(this);
        } catch (Exception e) {
            // Any exception from that serialization is caught and printed to standard error, so
            // constructing an AdClientInfo never fails because of it.
            e.printStackTrace();
        }
    }

    public int getIsInstallParallel() {
        return isInstallParallel;
    }

    public void setIsInstallParallel(int isInstallParallel) {
        this.isInstallParallel = isInstallParallel;
    }

    public int getParallelVersionCode() {
        return parallelVersionCode;
    }

    public void setParallelVersionCode(int parallelVersionCode) {
        this.parallelVersionCode = parallelVersionCode;
    }

    public String getGpCountry() {
        return gpCountry;
    }

    public void setGpCountry(String gpCountry) {
        this.gpCountry = gpCountry;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSignatureMD5() {
        return signatureMD5;
    }

    public void setSignatureMD5(String signatureMD5) {
        this.signatureMD5 = signatureMD5;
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

    /**
     * Boolean accessors use the is prefix on the getter and drop it on the setter, so isLoginFB()
     * pairs with setLoginFB(boolean), and the same pattern holds for the other three login flags.
     */
    public boolean isLoginFB() {
        return isLoginFB;
    }

    public void setLoginFB(boolean loginFB) {
        isLoginFB = loginFB;
    }

    public boolean isLoginGP() {
        return isLoginGP;
    }

    public void setLoginGP(boolean loginGP) {
        isLoginGP = loginGP;
    }

    public boolean isLoginFBInPS() {
        return isLoginFBInPS;
    }

    public void setLoginFBInPS(boolean loginFBInPS) {
        isLoginFBInPS = loginFBInPS;
    }

    public boolean isLoginGPInPS() {
        return isLoginGPInPS;
    }

    public void setLoginGPInPS(boolean loginGPInPS) {
        isLoginGPInPS = loginGPInPS;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public String toString() {
        // Built by plain concatenation straight from the fields, with no getter called, so a null
        // field prints as null. Strings up to versionName are wrapped in single quotes; from
        // installerPackageName on they are not, so installerPackageName=null could be either a
        // null field or the text "null".
        return "AdClientInfo{" +
                "gpCountry='" + gpCountry + '\'' +
                ", channel='" + channel + '\'' +
                ", fileMD5='" + fileMD5 + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", signatureMD5='" + signatureMD5 + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", isLoginFB=" + isLoginFB +
                ", isLoginGP=" + isLoginGP +
                ", isLoginFBInPS=" + isLoginFBInPS +
                ", installerPackageName=" + installerPackageName +
                ", psGpCountry=" + psGpCountry +
                ", channelNetwork=" + channelNetwork +
                ", channelCampaign=" + channelCampaign +
                ", channelAdGroup=" + channelAdGroup +
                ", userGroupId=" + userGroupId +
                ", debug=" + debug +
                '}';
    }

    public String getInstallerPackageName() {
        return installerPackageName;
    }

    public void setInstallerPackageName(String installerPackageName) {
        this.installerPackageName = installerPackageName;
    }

    public String getPsGpCountry() {
        return psGpCountry;
    }

    public void setPsGpCountry(String psGpCountry) {
        this.psGpCountry = psGpCountry;
    }

    public String getChannelNetwork() {
        return channelNetwork;
    }

    public void setChannelNetwork(String channelNetwork) {
        this.channelNetwork = channelNetwork;
    }

    public String getChannelCampaign() {
        return channelCampaign;
    }

    public void setChannelCampaign(String channelCampaign) {
        this.channelCampaign = channelCampaign;
    }

    public String getChannelAdGroup() {
        return channelAdGroup;
    }

    public void setChannelAdGroup(String channelAdGroup) {
        this.channelAdGroup = channelAdGroup;
    }

    public void setUserGroupId(int userGroupId) {
        this.userGroupId = userGroupId;
    }

    public int getUserGroupId() {
        return userGroupId;
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }
}
