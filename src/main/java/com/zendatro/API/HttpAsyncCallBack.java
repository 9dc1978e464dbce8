package com.zendatro.API;

/** Receives the replies of the file service's asynchronous operations, named by op. */
public interface HttpAsyncCallBack {

	void onGetResult(String op, CSSResult<Integer, String> result);

	void onGetSyncToResult(String op, CSSResult<Integer, Boolean> result);

	void onGetSyncFromResult(String op, CSSResult<Integer, byte[]> result);
}
