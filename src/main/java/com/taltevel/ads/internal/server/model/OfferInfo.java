/*
 * Holds one ad offer as OfferParser reads it from the server: display text, images, package name,
 * rating, timeouts, click URL lists, ad choices and beacon lists. ResponseListener keeps an offer
 * only if its title is non-empty and its package, when one is given, is not installed.
 */
package com.taltevel.ads.internal.server.model;

import java.util.List;

public final class OfferInfo {
    public String pkgName;
    public String banner;
    public String iconUrl;
    public String title;
    public String appShortDesc;
    public String appId;
    public String appIdPs;
    /**
     * This timeout and the other numeric fields below are 0 when the server leaves the key out.
     */
    public int offerResolveTimeout;
    public long offerConnectTimeout;
    public long offerReadTimeout;
    public long twoUrlSpan;
    public boolean checked;
    /**
     * This list stays null, not empty, when the server sends no clickUrls array or an empty one;
     * clickUrlsPs follows the same rule.
     */
    public List<UrlInfo> clickUrls;
    public List<UrlInfo> clickUrlsPs;
    public String reasonApp;
    public String reasonDes;
    public String reasonTitle;
    public String tips;
    /**
     * The parser reads this with optDouble, so a missing or non-numeric rating becomes NaN rather
     * than 0.
     */
    public float rating;
    public long psCid;
    public String ctaBtn;
    public long ratingNum;
    /**
     * Non-null in every offer the parser returns; its fields stay null when the reply has no
     * adChoices object.
     */
    public AdChoices adChoices;
    /**
     * Never null after parsing, because an absent array yields an empty list; impBeacons works the
     * same way.
     */
    public List<String> clickBeacons;
    public List<String> impBeacons;

    @Override
    public String toString() {
        return "OfferInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", banner='" + banner + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", appShortDesc='" + appShortDesc + '\'' +
                ", appId='" + appId + '\'' +
                ", appIdPs='" + appIdPs + '\'' +
                ", offerResolveTimeout=" + offerResolveTimeout +
                ", offerConnectTimeout=" + offerConnectTimeout +
                ", offerReadTimeout=" + offerReadTimeout +
                ", twoUrlSpan=" + twoUrlSpan +
                ", checked=" + checked +
                ", clickUrls=" + clickUrls +
                ", clickUrlsPs=" + clickUrlsPs +
                ", reason_app='" + reasonApp + '\'' +
                ", reason_des='" + reasonDes + '\'' +
                ", reason_title='" + reasonTitle + '\'' +
                ", tips='" + tips + '\'' +
                ", rating=" + rating +
                ", psCid=" + psCid +
                ", ctaBtn='" + ctaBtn + '\'' +
                ", ratingNum=" + ratingNum +
                '}';
    }
}
