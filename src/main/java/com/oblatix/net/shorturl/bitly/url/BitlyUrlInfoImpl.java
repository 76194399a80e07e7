/*
 * Wraps one BitlyUrl and stores nothing else; getUrl is derived from it by returning that record's
 * long URL.
 */
package com.oblatix.net.shorturl.bitly.url;

import java.net.URL;

public class BitlyUrlInfoImpl implements BitlyUrlInfo {
	private BitlyUrl url;

	public BitlyUrlInfoImpl(BitlyUrl url) {
		super();
		this.url = url;
	}

	public BitlyUrl getBitlyUrl() {
		return url;
	}

	public URL getUrl() {
		return url.getLongUrl();
	}
}
