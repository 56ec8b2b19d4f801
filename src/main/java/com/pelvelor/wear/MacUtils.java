/*
 * Finds the hardware address of the network interface named wlan0 and formats it as uppercase
 * two-digit hex pairs joined by colons, the form the server URLs take after "mac=". It returns an
 * empty string when no wlan0 interface has an address or when enumeration throws, and callers
 * treat that empty string as failure.
 */
package com.pelvelor.wear;

import android.util.Log;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class MacUtils {

    public static String getMac() {
        String macSerial = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] macAddress = networkInterface.getHardwareAddress();
                if (macAddress == null || macAddress.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                // Each byte becomes two hex digits and a colon; %02X prints a negative byte as its
                // unsigned value, so 0xAB gives "AB:" rather than a longer string.
                for (byte b : macAddress) {
                    sb.append(String.format("%02X:", b));
                }
                // Drops the trailing colon, so bytes 0A 1B 2C give "0A:1B:2C" instead of
                // "0A:1B:2C:".
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                String curMacSerial = sb.toString();
                String interfaceName = networkInterface.getName();

                // Other interfaces are formatted but ignored, so a device without wlan0 yields the
                // empty string.
                if (interfaceName.equals("wlan0")) {
                    macSerial = curMacSerial;
                    Log.i("myLog", " interfaceName =" + interfaceName + ", mac=" + macSerial);
                }
            }
        } catch (Exception e) {
            Log.e("myLog", "获取mac地址失败...");
        }
        return macSerial;
    }

}
