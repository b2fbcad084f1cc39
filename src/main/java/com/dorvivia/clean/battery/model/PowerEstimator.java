/*
 * Sums a power figure over a result's manual items only; auto items are ignored. An item with no
 * figure yet gets a random one whose range depends on the battery level. That figure is cached in
 * AppItem.power, so items estimated before keep their value and repeated totals over the same
 * items stay the same.
 */
package com.dorvivia.clean.battery.model;

import com.dorvivia.clean.utils.RandomUtils;

public final class PowerEstimator {
    public static float estimatePower(int batteryLevel, BatteryResult batteryResult) {
        float power = 0.0f;
        RandomUtils random = new RandomUtils();
        for (AppItem item : batteryResult.manualItems) {
            float single = 0.0f;
            // Zero means no figure yet. Any cached nonzero value is reused.
            if (item.power != 0.0f) {
                single = item.power;
            } else {
                float realValue;
                // nextInt(10) is even for 5 of its 10 values, so a random range is used about half
                // the time and a fixed value otherwise.
                boolean needIncr = random.generator.nextInt(10) % 2 == 0;
                // Higher battery levels give larger ranges and fixed values. At 5 or below a wide
                // 2–16 range is used.
                if (batteryLevel > 80) {
                    realValue = needIncr ? (float) RandomUtils.randomInRange(8, 14) : 6.0f;
                } else if (batteryLevel > 60) {
                    realValue = needIncr ? (float) RandomUtils.randomInRange(6, 12) : 4.0f;
                } else if (batteryLevel > 40) {
                    realValue = needIncr ? (float) RandomUtils.randomInRange(4, 10) : 2.0f;
                } else if (batteryLevel > 20) {
                    realValue = needIncr ? (float) RandomUtils.randomInRange(2, 8) : 1.0f;
                } else if (batteryLevel > 10) {
                    realValue = needIncr ? (float) RandomUtils.randomInRange(2, 4) : 1.0f;
                } else if (batteryLevel > 5) {
                    realValue = needIncr ? (float) RandomUtils.randomInRange(1, 2) : 0.5f;
                } else {
                    realValue = needIncr ? (float) RandomUtils.randomInRange(2, 16) : 1.0f;
                }
                // Adds 2 and doubles: a level of 90 with the fixed value 6 gives (6 + 2) * 2 = 16,
                // and a level of 50 with fixed 2 gives 8.
                item.power = (realValue + 2.0f) * 2.0f;
                single = item.power;
            }
            power = single + power;
        }
        return power;
    }
}
