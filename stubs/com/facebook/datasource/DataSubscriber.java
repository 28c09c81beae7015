// Stand-in for the Fresco SDK, which is not served here: hears a DataSource's result.
package com.facebook.datasource;

public interface DataSubscriber<T> {
	void onNewResult(DataSource<T> dataSource);
}
