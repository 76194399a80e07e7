/*
 * Parsed API reply contract: error flag, code and message, plus the JSON body and per-input
 * results.
 */
package com.oblatix.net.shorturl.bitly;

import net.sf.json.JSONObject;

public interface Response {
	public boolean isError();

	public int getErrorCode();

	public String getErrorMessage();

	public boolean hasErrors();

	public JSONObject getJSON();

	public JSONObject getJSONResults();

	public JSONObject getJSONResult(String input);
}
