package com.dorvivia.clean.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvivia.clean.Waits;
import com.dorvivia.clean.network.standin.ApisStandInServer;
import com.dorvivia.clean.policy.module.AppPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PolicyRefreshTest {
    private ApisStandInServer server;

    /** PolicyManager keeps its instance, policy and URL in statics that outlive a test. */
    public static void resetPolicyManager() throws Exception {
        // Nulls the singleton and its cached policy, so the next getInstance builds a new manager
        // that loads the policy again. The URL is set to an empty string, not to null.
        for (String name : new String[]{"instance", "cachedPolicy"}) {
            Field f = PolicyManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field url = PolicyManager.class.getDeclaredField("policyUrl");
        url.setAccessible(true);
        url.set(null, "");
    }

    @Before
    public void setUp() throws Exception {
        resetPolicyManager();
        server = ApisStandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutStoredPolicyTheAssetIsRead() {
        AppPolicy policy = PolicyManager.getInstance(RuntimeEnvironment.getApplication()).getPolicy();
        assertEquals(12, policy.getTtl());
        assertEquals(20, policy.getNotifyManage().getBattery().getLevel());
    }

    @Test
    public void serverPolicyReplacesTheDefaultAndListenersHearIt() throws Exception {
        final PolicyManager manager = PolicyManager.getInstance(RuntimeEnvironment.getApplication());
        // The listener may be called from another thread, so a CopyOnWriteArrayList lets the
        // polling loop read the list while it is written.
        final List<AppPolicy> heard = new CopyOnWriteArrayList<>();
        manager.addListener(new PolicyManager.PolicyListener() {
            @Override
            public void onPolicyUpdated(AppPolicy policy) {
                heard.add(policy);
            }

            @Override
            public void onPolicyFailed() {
            }
        });
        manager.refreshPolicyAsync();
        // Polls every 10 ms, with no time limit, until the first update is heard.
        Waits.offMain(() -> {
            while (heard.isEmpty()) {
                Thread.sleep(10);
            }
            return null;
        });
        assertEquals(6, heard.get(0).getTtl());
        assertEquals(15, manager.getPolicy().getNotifyManage().getBattery().getLevel());
        // The fetched policy arrived through a POST to /policy.
        assertTrue(server.requests.contains("POST /policy"));
    }

    @Test
    public void policyYoungerThanItsTtlIsNotFetched() throws Exception {
        PolicyManager manager = PolicyManager.getInstance(RuntimeEnvironment.getApplication());
        manager.getPolicy();
        // Marks the policy as just updated, so its age is close to zero, far under the TTL of 12.
        // loadServerPolicy then returns the current policy without a request.
        com.dorvivia.clean.utils.PreferenceHelper.getInstance()
                .putLong("app_policy_last_update_time", System.currentTimeMillis());
        AppPolicy policy = Waits.offMain(manager::loadServerPolicy);
        assertEquals(12, policy.getTtl());
        assertEquals(0, server.requests.size());
    }
}
