/*
 * Checks that a BitlyUrlInfoImpl built on a BitlyUrlImpl returns that URL's long URL from getUrl.
 */
package com.oblatix.net.shorturl.bitly.url;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

public class BitlyUrlInfoTest {

	@Test
	public void infoGivesTheLongUrlOfItsBitlyUrl() throws Exception {
		URL longUrl = new URL("http://example.com/a/long/page");
		// Hash, user hash and short URL differ from the long URL, so the assert can only pass on
		// the long one.
		BitlyUrlInfo info = new BitlyUrlInfoImpl(new BitlyUrlImpl("abc", "xyz", new URL("http://bit.ly/abc"), longUrl));
		assertEquals(longUrl, info.getUrl());
	}
}
