// Stand-in for the Fresco SDK, which is not served here: runs each task at once on the calling thread.
package com.facebook.common.executors;

import java.util.concurrent.Executor;

public class CallerThreadExecutor implements Executor {
	private static final CallerThreadExecutor sInstance = new CallerThreadExecutor();

	public static CallerThreadExecutor getInstance() {
		return sInstance;
	}

	@Override
	public void execute(Runnable command) {
		command.run();
	}
}
