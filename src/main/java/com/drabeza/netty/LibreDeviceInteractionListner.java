package com.drabeza.netty;

import com.drabeza.luci.LSSDPNodes;

/**
 * An instance of this can be used to listen on device interactions: discovery, removal and incoming messages.
 */
public interface LibreDeviceInteractionListner {
	public void messageRecieved(NettyData nettyData);
	public void newDeviceFound(LSSDPNodes lssdpNodes);
	/**
	 * Called when discovery starts over after the cached device list has been cleared.
	 */
	public void deviceDiscoveryAfterClearingTheCacheStarted();
	public void deviceGotRemoved(String ip);
}
