package com.dorvivia.clean.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public final class CpuTemperatureReader {
    public static int getTemperature() {
        int temp = -1;
        // Tries zones 0 to 29 and stops at the first positive reading.
        for (int i = 0; i < 30; i++) {
            temp = readThermalZone(i);
            // Zero and negative readings, including the -1 for an unreadable zone, move on to the
            // next zone.
            if (temp > 0) {
                if (temp > 15000) {
                    // For example, a raw 45000 gives 81032 here and becomes 81; a raw 450 gives
                    // 842 and becomes 84; a raw 45 stays 113.
                    temp = (int) (temp / 1000f);
                } else if (temp > 150) {
                    temp = (int) (temp / 10f);
                }
                break;
            }
        }
        // Without any positive reading, this is the last zone's value, usually -1.
        return temp;
    }

    private static int readThermalZone(int nZone) {
        int temperatureF = -1;
        BufferedReader buffreader = null;
        FileReader reader = null;
        try {
            reader = new FileReader("/sys/class/thermal/thermal_zone" + nZone + "/temp");
            buffreader = new BufferedReader(reader, 8 * 1024);
            String line = buffreader.readLine();//read a line

            if (TextUtils.isEmpty(line)) {
                buffreader.close();
                reader.close();
                return temperatureF;
            }

            // The raw value is turned into Fahrenheit: raw * 1.8 + 32.
            temperatureF = (int) (Integer.parseInt(line) * 1.8f) + 32;
            Log.d("devlog", "temperatureF:" + temperatureF);

            buffreader.close();
            reader.close();
            return temperatureF;

        } catch (Exception e) {
            // ignore
        } catch (OutOfMemoryError e) {
            // ignore
        }

        // This cleanup runs only when an exception or error skipped the returns above.
        if (buffreader != null) {
            try {
                buffreader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return temperatureF;
    }
}
