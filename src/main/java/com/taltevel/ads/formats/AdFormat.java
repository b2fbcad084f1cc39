package com.taltevel.ads.formats;

/**
 * Kind of a native ad: an app to install, or content (a link).
 */
public enum AdFormat {
    AppInstall, Content
}
