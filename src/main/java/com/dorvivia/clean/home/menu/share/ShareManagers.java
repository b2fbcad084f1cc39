/*
 * Holds one shared provider whose getFactory returns a new ShareIntentAction.ShareIntentFactory
 * for any resolved app, without looking at which app it is. Every getProvider call returns that
 * same instance.
 */
package com.dorvivia.clean.home.menu.share;

import android.content.pm.ResolveInfo;

import com.dorvivia.clean.home.menu.share.intent.ShareActionFactory;
import com.dorvivia.clean.home.menu.share.intent.ShareActionProvider;
import com.dorvivia.clean.home.menu.share.intent.ShareIntentAction;

/**
 * Hands out the share provider: whichever app is picked gets the ACTION_SEND intent that
 * ShareIntentAction.ShareIntentFactory builds.
 */
public final class ShareManagers {
    private static final ShareActionProvider PROVIDER = new ShareActionProvider() {
        @Override
        public ShareActionFactory getFactory(ResolveInfo app) {
            return new ShareIntentAction.ShareIntentFactory();
        }

        @Override
        public ShareActionProvider copy() {
            // Returning this is enough because the anonymous provider has no fields of its own to
            // copy.
            return this;
        }
    };

    public static ShareActionProvider getProvider() {
        return PROVIDER;
    }
}
