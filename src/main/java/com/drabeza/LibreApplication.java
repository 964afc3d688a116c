package com.drabeza;

import android.app.Application;

import com.drabeza.app.dlna.dmc.utility.PlaybackHelper;
import com.drabeza.util.LibreLogger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;

/**
 * The app's Application: knows this device's own address and what each renderer plays.
 */
public class LibreApplication extends Application {

    /** This device's own IPv4 address; URLs holding it are served by the phone itself. */
    public static String LOCAL_IP;

    /** Playback helpers keyed by the renderer's UDN string. */
    public static final HashMap<String, PlaybackHelper> PLAYBACK_HELPER_MAP = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        LOCAL_IP = getLocalIpAddress();
        LibreLogger.d(this, "local ip is " + LOCAL_IP);
    }

    /**
     * The first IPv4 address of an interface that is up, preferring one that is not loopback.
     */
    private static String getLocalIpAddress() {
        String loopback = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (nif.isUp() && address instanceof Inet4Address) {
                        if (!address.isLoopbackAddress()) {
                            return address.getHostAddress();
                        }
                        loopback = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LibreLogger.d(LibreApplication.class, "no network interfaces: " + e);
        }
        return loopback;
    }
}
