/*
 * Reports the device's local IPv4 addresses to the page for CLIENT_GET_IP, as a JSON array of
 * {"ip": address} objects. getLocalIpList chooses the source by the active network type. On mobile
 * data it walks every network interface and collects the non-loopback IPv4 addresses. On Wi-Fi it
 * reads the single address from WifiManager and formats it with intToIp. No reply is sent when
 * nothing is connected or no address was found.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_GET_IP")
public class IpAddressProtocol extends BaseJsProtocol {
    public IpAddressProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        List<String> ips = getLocalIpList(activity);
        // null means there is no connected network. An empty list, for example from an active
        // network that is neither mobile nor Wi-Fi, also sends nothing.
        if (ips != null && !ips.isEmpty()) {
            JSONArray array = new JSONArray();
            try {
                for (String ip : ips) {
                    JSONObject object = new JSONObject();
                    object.put("ip", ip);
                    array.put(object);
                }
                triggerEvent(array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<String> getLocalIpList(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return null;
        List<String> ips = new ArrayList<>();
        // Active network types other than mobile and Wi-Fi match neither branch and return an
        // empty list.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface networkInterface = en.nextElement();
                    for (Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses(); enAddress.hasMoreElements(); ) {
                        InetAddress inetAddress = enAddress.nextElement();
                        // Only IPv4 addresses are kept; IPv6 and loopback addresses are skipped.
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            final String addr = inetAddress.getHostAddress();
                            if (!"127.0.0.1".equals(addr)) {
                                ips.add(addr);
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                // A failure listing the interfaces is only logged, and the method returns the
                // list, left empty, rather than null.
                e.printStackTrace();
            }
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ips.add(intToIp(ipAddress));
        }
        return ips;
    }

    /**
     * Takes the lowest byte as the first octet. For i = 0x0101A8C0 the bytes from low to high are
     * 0xC0, 0xA8, 0x01 and 0x01, which gives 192.168.1.1. Masking each shifted value with 0xFF
     * keeps the sign bits of negative ints out of the octets.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }
}
