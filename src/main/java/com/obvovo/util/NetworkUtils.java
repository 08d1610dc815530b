/*
 * 网络信息（请求头用，均不返回 null）：本机 IPv6 地址（无则 ""）、运营商名称、网络类型
 * （"WIFI"、"MOBILE"、"NONE" 等）。通过 AppContext 取系统服务。
 */
package com.obvovo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    public static String getIpv6() {
        try {
            // getNetworkInterfaces may return null when there are no interfaces; Collections.list
            // then throws, and the catch below turns that into "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // Returns the first address met that is IPv6 and neither loopback (::1) nor
                    // link-local (fe80::/10); IPv4 addresses are passed over.
                    if (a instanceof Inet6Address && !a.isLoopbackAddress() && !a.isLinkLocalAddress()) {
                        String host = a.getHostAddress();
                        // Drops a zone suffix, e.g. "2001:db8::5%wlan0" becomes "2001:db8::5".
                        int i = host.indexOf('%');
                        return i < 0 ? host : host.substring(0, i);
                    }
                }
            }
        } catch (Exception e) {
            // 无网络接口
        }
        return "";
    }

    public static String getCarrier() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null operator name both end as "".
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, is reported as "NONE" rather than
            // "".
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // The type name is upper-cased, so "wifi" and "WIFI" both come out as "WIFI"; a null
            // name gives "".
            return info.getTypeName() == null ? "" : info.getTypeName().toUpperCase();
        } catch (Exception e) {
            // Any failure while asking the system service gives "", which differs from the "NONE"
            // above.
            return "";
        }
    }
}
