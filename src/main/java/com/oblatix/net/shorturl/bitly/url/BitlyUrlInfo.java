/*
 * Information about a link: a URL together with its BitlyUrl record.
 */
package com.oblatix.net.shorturl.bitly.url;

import java.net.URL;

public interface BitlyUrlInfo {
	public URL getUrl();

	public BitlyUrl getBitlyUrl();
}
