/*
 * Holds the reply's status string and its parsed offers; offers stays null when the reply has no
 * offers or an empty array.
 */
package com.taltevel.ads.internal.server.model;

import java.util.List;

public final class ServerAdsInfo
{
    public String status;
    public List<OfferInfo> offers;

    @Override
    public String toString()
    {
        return "ServerAdsInfo{" +
                "status='" + status + '\'' +
                ", offers=" + offers +
                '}';
    }
}
