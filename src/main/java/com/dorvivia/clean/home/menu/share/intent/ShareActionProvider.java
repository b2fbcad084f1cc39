/*
 * Gives the factory that builds the share action for a chosen app; copy() returns another
 * provider.
 */
package com.dorvivia.clean.home.menu.share.intent;

import android.content.pm.ResolveInfo;

public abstract class ShareActionProvider {
    public abstract ShareActionFactory getFactory(ResolveInfo app);

    public abstract ShareActionProvider copy();
}
