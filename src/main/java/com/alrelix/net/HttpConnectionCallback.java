package com.alrelix.net;

/**
 * Receives a server reply.
 */
public interface HttpConnectionCallback {
	/**
	 * content is the reply text; on failure null from asyncConnect, "error" from HttpBase.
	 */
	void execute(String content);
}
