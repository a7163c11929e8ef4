/*
 * Stand-in for the Facebook sign-in library's publish callback (com.sromku.simple.fb).
 */
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {
	void onComplete(String postId);

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
