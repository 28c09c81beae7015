/*
 * Binds notification messages to list rows, reusing recycled rows through a ViewHolder kept in the
 * row's tag. Each row shows the sender photo, source name, tip and formatted timestamp; messages
 * of type 7 also append a formatted start time to the tip. Taps and long presses pass the row
 * position to the listener given to setAdapterListener, and do nothing while none is set.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.NotificationMsg;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class NotificationAdapter extends BaseListAdapter<NotificationMsg> {

	public NotificationAdapter(Context context,
			List<NotificationMsg> mNotificationMsgList) {
		super(context, mNotificationMsgList, 0);
		mContext = context;
		this.mNotificationMsgList = mNotificationMsgList;
		mInflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row is inflated and tagged only when no recycled view is offered; otherwise the
		// holder stored in the tag is reused, and every field below is rewritten so no text from
		// the previous message remains.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_notification,
					null);
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NotificationMsg notificationMsg = mNotificationMsgList.get(position);

		imageLoader.displayImage(
				"https://app.example/v1_1_0/" + notificationMsg.getBody().getPhoto(),
				holder.mIvPhoto, groupOptions, null, null);
		holder.mTvName.setText(notificationMsg.getBody().getSource());
		if (7 == notificationMsg.getMsgType()) {
			holder.mTvTips.setText(notificationMsg.getBody().getTip()
					+ StringUtil.getTimeFormatNotification(notificationMsg
							.getBody().getStartTime()));
		} else {
			holder.mTvTips.setText(notificationMsg.getBody().getTip());
		}
		holder.mTvTime.setText(StringUtil.getTimeFormat(notificationMsg
				.getBody().getTimestamp()));

		// Listeners are replaced on every bind so a recycled row reports its current position, not
		// the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (NotificationAdapter.this.mListener != null) {
					NotificationAdapter.this.mListener.onItemClick(position);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (NotificationAdapter.this.mListener != null) {
					NotificationAdapter.this.mListener.onItenLongClick(position);
				}
				// Returning true consumes the long press, so the click listener does not
				// fire when the finger lifts.
				return true;
			}
		});

		return convertView;
	}

	public void setAdapterListener(NotificationListener listener) {
		mListener = listener;
	}

	public interface NotificationListener {
		public void onItemClick(int position);

		public void onItenLongClick(int position);
	}

	public final class ViewHolder {
		ImageView mIvPhoto;
		TextView mTvName;
		TextView mTvTips;
		TextView mTvTime;

		void init(View view) {
			mTvName = ((TextView) view.findViewById(R.id.tv_name));
			mIvPhoto = ((ImageView) view.findViewById(R.id.iv_photo));
			mTvTips = ((TextView) view.findViewById(R.id.tv_tips));
			mTvTime = ((TextView) view.findViewById(R.id.tv_time));
		}
	}

	private List<NotificationMsg> mNotificationMsgList;
	private LayoutInflater mInflater;
	/**
	 * Null until setAdapterListener is called; both click handlers check it before use.
	 */
	NotificationListener mListener;
}
