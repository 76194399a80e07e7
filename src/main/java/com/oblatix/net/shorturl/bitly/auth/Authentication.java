/*
 * Authentication scheme that takes a Request and returns a decorated Request.
 */
package com.oblatix.net.shorturl.bitly.auth;

import com.oblatix.net.shorturl.bitly.Request;

public interface Authentication {
	public Request decorateRequest(Request request);
}
