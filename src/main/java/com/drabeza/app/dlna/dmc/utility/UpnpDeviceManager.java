package com.drabeza.app.dlna.dmc.utility;

import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The renderers (DMR) found on the network, by the host of their descriptor URL.
 */
public class UpnpDeviceManager {
    private static final UpnpDeviceManager INSTANCE = new UpnpDeviceManager();

    private final ConcurrentHashMap<String, RemoteDevice> remoteDMRDevices = new ConcurrentHashMap<>();

    public static UpnpDeviceManager getInstance() {
        return INSTANCE;
    }

    /** Called when discovery finds a renderer. */
    public void onRemoteDMRDeviceAdded(RemoteDevice device) {
        remoteDMRDevices.put(device.getIdentity().getDescriptorURL().getHost(), device);
    }

    /** The renderer at that ip, or null. */
    public RemoteDevice getRemoteDMRDeviceByIp(String ip) {
        return remoteDMRDevices.get(ip);
    }
}
