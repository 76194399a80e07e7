package com.oblatix.net.shorturl.bitly;

/**
 * Request to the bit.ly API, which an Authentication decorates before it is sent.
 */
public interface Request {
}
