/*
 * Click statistics for a link, limited to the total click count.
 */
package com.oblatix.net.shorturl.bitly.url;

public interface BitlyUrlStats {
	public int getTotalClicks();
}
