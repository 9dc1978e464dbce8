package com.zendatro.API;

/**
 * The outcome of a file-service call: the HTTP status (-1 when the service could not be reached)
 * and the reply.
 */
public class CSSResult<K, V> {

	private final K status;
	private final V resp;

	public CSSResult(K status, V resp) {
		this.status = status;
		this.resp = resp;
	}

	public K getStatus() {
		return status;
	}

	public V getResp() {
		return resp;
	}
}
