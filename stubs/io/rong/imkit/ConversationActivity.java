// Stand-in for the RongCloud IM kit's conversation screen, which is not served here: a plain
// screen showing the conversation's title. It reads the conversation URI that RongIM and the
// app's notifications build: rong://<package>/conversation/<type>?targetId=...&title=...
package io.rong.imkit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String title = uri == null ? null : uri.getQueryParameter("title");
		setTitle(title);
		TextView tvTitle = new TextView(this);
		tvTitle.setText(title);
		setContentView(tvTitle);
	}
}
