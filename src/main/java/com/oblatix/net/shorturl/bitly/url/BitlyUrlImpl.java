package com.oblatix.net.shorturl.bitly.url;

import java.net.URL;

/**
 * No setters, so the hashes and both URLs stay as passed to the constructor.
 */
public class BitlyUrlImpl implements BitlyUrl {
	private String hash;
	private String userHash;
	private URL shortUrl;
	private URL longUrl;

	public BitlyUrlImpl(String hash, String userHash, URL shortUrl, URL longUrl) {
		super();
		this.hash = hash;
		this.userHash = userHash;
		this.shortUrl = shortUrl;
		this.longUrl = longUrl;
	}

	public String getHash() {
		return hash;
	}

	public String getUserHash() {
		return userHash;
	}

	public URL getShortUrl() {
		return shortUrl;
	}

	public URL getLongUrl() {
		return longUrl;
	}
}
