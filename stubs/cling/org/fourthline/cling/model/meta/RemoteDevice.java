/*
 * Stand-in for Cling's RemoteDevice (org.fourthline.cling, not served by any registry): a device
 * found on the network, known by its identity.
 */
package org.fourthline.cling.model.meta;

public class RemoteDevice {
    private final RemoteDeviceIdentity identity;

    public RemoteDevice(RemoteDeviceIdentity identity) {
        this.identity = identity;
    }

    public RemoteDeviceIdentity getIdentity() {
        return identity;
    }
}
