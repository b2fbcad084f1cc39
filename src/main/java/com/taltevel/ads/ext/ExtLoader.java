/*
 * Loads the optional ad network extensions that happen to be on the classpath and registers what
 * each one supports. Each class name is tried in order; a found class is built with its
 * no-argument constructor, initialized with the context, and its adapter provider and native
 * controller are registered for every source id it reports.
 */
package com.taltevel.ads.ext;

import android.content.Context;

public final class ExtLoader {
    private final static String[] extClassNames = {
            "com.taltevel.kika.VirgoExtKika",
            "com.taltevel.applovin.VirgoExtAppLovin",
            "com.taltevel.unity.VirgoExtUnity",
            "com.taltevel.mopub.VirgoExtMopub",
            "com.taltevel.adcolony.VirgoExtAdColony",
            "com.taltevel.vungle.VirgoExtVungle"
    };

    public static void initExtensions(Context context){
        for(String clsName : extClassNames){
            try {
                // A class that is not bundled throws ClassNotFoundException and is skipped
                // silently, so only present extensions register.
                Class<?> extCls = Class.forName(clsName);
                Object obj = extCls.newInstance();
                // Objects that do not implement IVirgoExt are created and then dropped without
                // registering.
                if(obj instanceof IVirgoExt){
                    IVirgoExt vExt = (IVirgoExt) obj;
                    vExt.init(context);

                    int[] sourceIds = vExt.supportedSources();
                    for(int sourceId : sourceIds){
                        // A later extension reporting the same source id replaces an earlier one's
                        // non-null entries.
                        AdExtRegistry.INSTANCE.register(sourceId,
                                vExt.getAdNetworkAdapterCreator(sourceId),
                                vExt.getVNativeAdController(sourceId));
                    }
                }
            } catch (ClassNotFoundException e) {

            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {

            }
        }
    }
}
