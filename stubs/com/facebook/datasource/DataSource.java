// Stand-in for the Fresco SDK, which is not served here: the finished result of a pipeline fetch
// (null when there was nothing to fetch), told to each subscriber on its executor.
package com.facebook.datasource;

import java.util.concurrent.Executor;

public class DataSource<T> {
	private T mResult;

	public DataSource(T result) {
		mResult = result;
	}

	public T getResult() {
		return mResult;
	}

	public void subscribe(final DataSubscriber<T> subscriber, Executor executor) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				subscriber.onNewResult(DataSource.this);
			}
		});
	}

	public void close() {
		mResult = null;
	}
}
