/*
 * Plain holder for one offer's ad choices icon, link and text.
 */
package com.taltevel.ads.internal.server.model;

public final class AdChoices {
    public String icon;
    public String link;
    public String text;
}
