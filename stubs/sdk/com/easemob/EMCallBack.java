/*
 * Stand-in for the Easemob chat SDK's callback type (com.easemob.EMCallBack), a service that
 * cannot run here. Not the SDK's code.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
