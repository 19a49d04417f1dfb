/*
 * Plain holder for one cell's identifiers and radio type, all public.
 */
package com.alrelix.location;

public class CellIDInfo {
	public int cellId;
	public int locationAreaCode;
	public String mobileCountryCode;

	public String mobileNetworkCode;
	public String radioType;
}
