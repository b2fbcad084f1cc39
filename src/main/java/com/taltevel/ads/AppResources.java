/*
 * Exposes the SDK's layout, view id and string resource ids as constants read from the app's
 * generated R, so code can name them through AppResources; each value is whatever R assigns in the
 * build.
 */
package com.taltevel.ads;

import com.cleanapps.master.R;

/**
 * The SDK's resources, linked into the app's R.
 */
public final class AppResources {
    public static final class layout {
        public static final int inset_layout = R.layout.inset_layout;
        public static final int inset_ad_layout = R.layout.inset_ad_layout;
    }

    /**
     * The nested class names follow R's own layout, id and string groups.
     */
    public static final class id {
        public static final int ad_root = R.id.ad_root;
        public static final int btn_delete = R.id.btn_delete;
        public static final int middle_ad_name = R.id.middle_ad_name;
        public static final int middle_ad_desc = R.id.middle_ad_desc;
        public static final int middle_ad_action = R.id.middle_ad_action;
        public static final int middle_ad_cover = R.id.middle_ad_cover;
        public static final int skin_rec = R.id.skin_rec;
        public static final int inset_top_line = R.id.inset_top_line;
    }

    public static final class string {
        public static final int install = R.string.install;
    }
}
