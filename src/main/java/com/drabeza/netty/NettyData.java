package com.drabeza.netty;

/**
 * A message received from a speaker; only named by LibreDeviceInteractionListner here.
 */
public class NettyData {
}
