package com.ralderex.url;

import org.json.JSONObject;

/**
 * A server call: its URL, its body (a JSON object, or else a ROP form string) and the parsing of
 * the reply, which is null when the call failed.
 */
public abstract class UrlBaseUsecase {

	/** The ROP application secret used to sign form requests. */
	protected String secret = "kidwatchparents";

	public abstract String getUrl();

	public abstract String packageProtocol();

	public abstract boolean parseProtocol(String strResponse);

	/** The JSON body, or null to send packageProtocol() as a form. */
	public JSONObject jsonObject() {
		return null;
	}
}
