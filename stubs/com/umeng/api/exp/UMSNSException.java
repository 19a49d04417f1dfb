/*
 * Stand-in for Umeng's share SDK exception, which no registry serves.
 */
package com.umeng.api.exp;

public class UMSNSException extends Exception {

	public UMSNSException(String message) {
		super(message);
	}
}
