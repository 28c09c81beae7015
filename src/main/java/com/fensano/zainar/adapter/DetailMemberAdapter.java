/*
 * Lists participant avatars in at most mMax cells. When mAdd is true, cell 0 is an add button and
 * members shift one place right. When members and any add cell exceed the cap, the last cell
 * becomes an ellipsis instead of a member. getItem returns null for these special cells, and
 * getView picks the add or ellipsis icon from the position of a null item. setAdd switches the add
 * cell and refreshes the list.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.pojo.Participant;

import java.util.List;

public class DetailMemberAdapter extends BaseAdapter {

	private List<Participant> mMembers;
	private boolean mAdd;
	private int mMax;
	private Context mContext;
	private int mUserId;

	public DetailMemberAdapter(List<Participant> members,Context context, int max, boolean add, int userId) {
		this.mMembers = members;
		this.mContext = context;
		this.mMax = max;
		this.mAdd = add;
		this.mUserId = userId;
	}

	public void setAdd(boolean add) {
		mAdd = add;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count is the smaller of mMax and the member count plus the add cell. For example,
		// mMax 5 with 7 members and add gives 5; 3 members without add gives 3.
		if (mAdd)
			return (mMembers.size() + 1) > mMax ? mMax : (mMembers.size() + 1);
		else
			return mMembers.size() > mMax ? mMax : mMembers.size();
	}

	@Override
	public Object getItem(int position) {
		Object member = null;
		if (mAdd) {
			if (position == 0) {
				member = null;
			} else {
				// With add, mMax 5 and 7 members: cell 0 is null, cells 1–3 are members 0–2, and
				// cell 4 is null for the ellipsis.
				if ((mMembers.size() + 1) > mMax) {
					if (position == mMax - 1) {
						member = null;
					} else {
						member = mMembers.get(position - 1);
					}
				} else {
					member = mMembers.get(position - 1);
				}
			}
		} else {
			// Without add, mMax 5 and 7 members: cells 0–3 are members 0–3 and cell 4 is null.
			if (mMembers.size() > mMax) {
				if (position == mMax - 1) {
					member = null;
				} else {
					member = mMembers.get(position);
				}
			} else {
				member = mMembers.get(position);
			}
		}
		return member;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored in the view's tag, so every field must be reset
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_member, null);
			holder = new ViewHolder();
			holder.ivHead = (SimpleDraweeView) convertView.findViewById(R.id.iv_member);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_member_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Participant member = (Participant) getItem(position);
		if (member == null) {
			// A null item at position 0 gets the add icon; a null item anywhere else gets the
			// ellipsis.
			if (position == 0) {
				ImageHelper.loadResource(R.drawable.ic_detail_add_member, holder.ivHead);
			} else {
				ImageHelper.loadResource(R.drawable.ic_ellipsis, holder.ivHead);
			}
			// INVISIBLE rather than GONE keeps the name's space, so icon cells line up with member
			// cells.
			holder.tvName.setVisibility(View.INVISIBLE);
		} else {
			holder.tvName.setVisibility(View.VISIBLE);
			ImageHelper.loadHeadCircle(mContext, "https://api.example/v1_1_0/" + member.getPhoto(), 0, holder.ivHead);
			// The current user's own cell shows the text_me string instead of a nickname.
			if (mUserId == member.getId()) {
				holder.tvName.setText(R.string.text_me);
			} else {
				holder.tvName.setText(member.getNickName());
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		SimpleDraweeView ivHead;
	}

}
