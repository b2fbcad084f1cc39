/*
 * One entry of an offer's click URL list. It holds a click URL, an impression URL and a
 * preClickable flag.
 */
package com.taltevel.ads.internal.server.model;

public final class UrlInfo {
    public String clickUrl;
    public String impressionUrl;
    public boolean preClickable;

    @Override
    public String toString() {
        return "UrlInfo{" +
                "clickUrl='" + clickUrl + '\'' +
                ", impressionUrl='" + impressionUrl + '\'' +
                ", preClickable=" + preClickable +
                '}';
    }
}
