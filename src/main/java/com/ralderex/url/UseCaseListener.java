package com.ralderex.url;

/**
 * Receives the outcome of a usecase sent through {@link Network}.
 */
public interface UseCaseListener {

	void onSuccess(String response, int requestId);

	void onFailed(String message, int requestId);
}
