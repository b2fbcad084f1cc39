/*
 * Reacts to each policy update by re-initializing the ad adapters and rebuilding the selection
 * list. Adapters are initialized from the policy manager's current data, not from the argument,
 * and this happens even when the argument is null. For each key in the selects config it builds
 * one selection item holding the parsed ad id and the two ids read from that key's JSON.
 */
package com.taltevel.ads;

import com.taltevel.ads.internal.adapter.AdapterManager;
import com.taltevel.ads.internal.data.PolicyData;
import com.taltevel.ads.internal.data.SelectsConfig;
import com.taltevel.ads.internal.policy.PolicyManager;
import com.taltevel.view.SelectionStore;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

final class PolicyUpdateListener implements PolicyManager.PolicyListener {
	@Override
	public final void onPolicyUpdated(PolicyData policyData) {
		AdapterManager.initialize(AdSdk.appContext, PolicyManager.getInstance(AdSdk.appContext).getPolicyData());

		if (policyData == null || policyData.selectsConfig == null) {
			return;
		}
		SelectionStore selectedStore = SelectionStore.getInstance();
		SelectsConfig withSelects = policyData.selectsConfig;
		Set items = new HashSet();
		if (withSelects.selects.size() > 0) {
			for (String adKey : withSelects.selects.keySet()) {
				JSONObject select = withSelects.selects.get(adKey);
				int wdigId;
				int uiId;
				if (select != null) {
					// optInt returns 0 when a key is missing, so {"wdigid":3} gives wdigId 3 and
					// uiId 0; a null entry gives -1 for both.
					wdigId = select.optInt("wdigid");
					uiId = select.optInt("uigid");
				} else {
					wdigId = -1;
					uiId = -1;
				}
				SelectionStore.Item.Builder builder = new SelectionStore.Item.Builder();
				builder.adId = SelectsConfig.parseAdId(adKey);
				builder.wdigId = wdigId;
				builder.uiId = uiId;
				items.add(builder.build());
			}
		}
		// The old selection is replaced only when at least one item was built, so an empty selects
		// map keeps the previous selection.
		if (items.size() > 0) {
			selectedStore.selected.clear();
			selectedStore.selected.addAll(items);
		}
	}
}
