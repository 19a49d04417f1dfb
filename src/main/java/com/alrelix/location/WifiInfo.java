package com.alrelix.location;

/**
 * Holder for a Wi-Fi access point MAC string, with no format checks.
 */
public class WifiInfo {
	public String mac;
}
