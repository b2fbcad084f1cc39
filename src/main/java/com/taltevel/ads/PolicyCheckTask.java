/*
 * Runs once on the executor after SDK init and resets the stored ad policy when the app has been
 * upgraded. It compares the versionCode saved in preferences with the app's current version code;
 * if the saved one is lower it clears the policy store, queues a refresh and saves the new
 * version. AppConfig is loaded on every run, whether or not the policy was reset.
 */
package com.taltevel.ads;

import com.taltevel.ads.internal.policy.PolicyManager;
import com.taltevel.ads.internal.policy.PolicyRefreshTask;
import com.taltevel.ads.internal.prefs.PrefsHelper;
import com.taltevel.ads.internal.utils.AppConfig;
import com.taltevel.ads.internal.utils.DeviceUtils;
import com.taltevel.ads.internal.utils.ExecutorHolder;
import com.taltevel.ads.internal.utils.SpUtils;
import com.taltevel.ads.internal.utils.Logger;

final class PolicyCheckTask implements Runnable {
	@Override
	public final void run() {
		SpUtils sp = SpUtils.getInstance(AdSdk.appContext);
		// Falls back to 0 when there is no preference name, so any positive app version counts as
		// newer; e.g. saved 12, app 12 skips the reset, saved 0, app 12 resets.
		int lastSpVersion = sp.prefName != null ? PrefsHelper.getInstance()
				.getPreferences(sp.prefName, SpUtils.SP_NAME).getInt("versionCode", 0)
				: 0;
		int appVersionCode = DeviceUtils.getAppVersionCode(AdSdk.appContext);

		// Invalidate the stored policy when the app version has increased
		if (lastSpVersion < appVersionCode) {
			PolicyManager policyManager = PolicyManager.getInstance(AdSdk.appContext);
			Logger.log("AdPolicy", "invalidatePolicy");
			// The store is cleared before the refresh is queued, so the refresh starts from an
			// empty policy.
			policyManager.store.reset();
			ExecutorHolder.getExecutor().execute(new PolicyRefreshTask(policyManager));

			SpUtils sp1 = SpUtils.getInstance(AdSdk.appContext);
			// With no preference name the version is not saved, and the reset repeats on the next
			// run.
			if (sp1.prefName != null) {
				PrefsHelper.getInstance()
						.getPreferences(sp1.prefName, SpUtils.SP_NAME).edit()
						.putInt("versionCode", appVersionCode).apply();
			}
		}
		
		AppConfig.getInstance().load();
	}

	
}
