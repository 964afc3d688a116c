package com.drabeza.netty;

/*
 * This class holds the IP Addr of the removed device
 */
public class RemovedLibreDevice {
	/**
	 * Starts empty; the constructor then overwrites it with whatever it is given.
	 */
	private String IpAddress = "";
	
	
	public RemovedLibreDevice(String ipAddress){
		IpAddress = ipAddress;
	}
	
	public String getmIpAddress() {
		return IpAddress;
	}
	public void setmIpAddress(String mIpAddress) {
		this.IpAddress = mIpAddress;
	}
}
