package com.melvoto.android.core.bll;

import android.content.Context;

import com.symenix.android.base.util.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * Device network information.
 */
public enum NetworkManager {
    Instance;

    private Context mContext;

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The hardware address of the Wi-Fi interface (wlan0) as "aa:bb:cc:dd:ee:ff", or null when
     * there is none.
     */
    public String getMACAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (!"wlan0".equalsIgnoreCase(nif.getName()))
                    continue;

                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0)
                    return null;

                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0)
                        sb.append(':');
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (SocketException | NullPointerException e) {
            Logger.e("NETWORK_MGR", "Error - reading the network interfaces: " + e.getMessage());
        }
        return null;
    }
}
