/*
 * Read-only view of a shortened link: its hashes, short URL and long URL.
 */
package com.oblatix.net.shorturl.bitly.url;

import java.net.URL;

public interface BitlyUrl {
	public String getHash();

	public String getUserHash();

	public URL getShortUrl();

	public URL getLongUrl();
}
