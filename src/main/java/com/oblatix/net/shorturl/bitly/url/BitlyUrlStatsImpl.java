/*
 * Holds a total click count set once in the constructor; any int, including a negative one, is
 * accepted.
 */
package com.oblatix.net.shorturl.bitly.url;

public class BitlyUrlStatsImpl implements BitlyUrlStats {
	private int totalClicks;

	public BitlyUrlStatsImpl(int totalClicks) {
		super();
		this.totalClicks = totalClicks;
	}

	public int getTotalClicks() {
		return totalClicks;
	}
}
