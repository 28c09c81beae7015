package com.fensano.zainar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fensano.zainar.activity.LaunchActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: the README's start command. Starts the backend replacement and the app from
 * LaunchActivity under Robolectric, follows the screens it opens, and prints where it arrives.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("backend: " + server.baseUrl());
		Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(cls, next).setup().get();
		}
		TextView title = screen.findViewById(R.id.tv_title);
		System.out.println("screen: " + screen.getClass().getName() + " | title: "
				+ (title == null ? screen.getTitle() : title.getText()));
	}
}
