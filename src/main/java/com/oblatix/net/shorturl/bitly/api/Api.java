/*
 * Describes an API target through its URL, endpoint and version strings.
 */
package com.oblatix.net.shorturl.bitly.api;

public interface Api {
	public String getUrl();

	public String getEndPoint();

	public String getVersion();
}
