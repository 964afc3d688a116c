package com.drabeza.luci;

/**
 * A speaker found by discovery; only named by LibreDeviceInteractionListner here.
 */
public class LSSDPNodes {
}
