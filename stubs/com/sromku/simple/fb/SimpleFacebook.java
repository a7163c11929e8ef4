/*
 * Stand-in for the Facebook sign-in service (com.sromku.simple.fb), which no registry serves and
 * which cannot be reached here. Login succeeds at once; publish hands the feed back as published
 * under a new post id. A feed without a name or a link is refused, as the service would.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacebook {
	private static SimpleFacebook instance;
	/** What publish has accepted, newest last. */
	public final List<Feed> published = new ArrayList<Feed>();
	private Activity activity;

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null)
			instance = new SimpleFacebook();
		instance.activity = activity;
		return instance;
	}

	public void login(OnLoginListener listener) {
		listener.onThinking();
		listener.onLogin();
	}

	public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
		listener.onThinking();
		if (feed == null || feed.getName() == null || feed.getLink() == null) {
			listener.onFail("incomplete feed");
			return;
		}
		published.add(feed);
		listener.onComplete(activity.getPackageName() + "_" + published.size());
	}

	/**
	 * This does nothing here, while the library passes the result on to the Facebook session to
	 * finish a login.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
