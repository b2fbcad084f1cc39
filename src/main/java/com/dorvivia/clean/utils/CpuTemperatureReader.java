/*
 * Estimates a CPU temperature in Fahrenheit from the first thermal zone file, trying zones 0 to
 * 29, whose content parses to a positive integer. readThermalZone returns that raw number, or -1
 * for a missing, empty or unparsable file. getTemperature then picks the scale by the size of the
 * value. If no zone gives a positive value, -1 is returned unconverted.
 */
package com.dorvivia.clean.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public final class CpuTemperatureReader {
    public static int getTemperature() {
        int temp = -1;
        for (int i = 0; i < 30; i++) {
            temp = readThermalZone(i);
            // Zero or negative readings, including the -1 failure value, move on to the next zone.
            if (temp > 0) {
                // The raw value is scaled to degrees Celsius first, then turned into Fahrenheit:
                // a raw 45000, 450 or 45 each gives 113.
                if (temp > 15000) {
                    temp = (int) (temp / 1000f);
                } else if (temp > 150) {
                    // Raw values from 151 up to 15000 are taken as tenths of a degree. A value of
                    // 150 or less is already Celsius, so 40 gives 40 * 1.8 + 32 = 104.
                    temp = (int) (temp / 10f);
                }
                temp = (int) (temp * 1.8f) + 32;
                break;
            }
        }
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

            // An empty first line closes both readers and returns -1 without parsing.
            if (TextUtils.isEmpty(line)) {
                buffreader.close();
                reader.close();
                return temperatureF;
            }

            // The raw value; getTemperature scales it and turns it into Fahrenheit.
            temperatureF = Integer.parseInt(line);
            Log.d("devlog", "temperatureF:" + temperatureF);

            buffreader.close();
            reader.close();
            return temperatureF;

        } catch (Exception e) {
            // ignore
        } catch (OutOfMemoryError e) {
            // ignore
        }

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
