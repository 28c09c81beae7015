/*
 * Shows a party's album in a RecyclerView with one extra leading cell for uploading. Adapter
 * position 0 is the upload button, and position n shows photo n - 1 of the list. Both kinds of
 * cell share one layout and holder. Taps on any cell go to an optional listener with the adapter
 * position, so the caller must tell the upload cell apart from photos.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.pojo.PartyPhoto;

import java.util.List;

public class PartyDetailAlbumAdapter extends RecyclerView.Adapter<PartyDetailAlbumAdapter.PhotoHolder> {

    private List<PartyPhoto> mListPhoto;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;


    public PartyDetailAlbumAdapter(List<PartyPhoto> listPhoto, Context context) {
        mListPhoto = listPhoto;
        mContext = context;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_party_detail_album, parent, false);
        PhotoHolder holder = new PhotoHolder(view);
        // The drawee view is looked up once here and kept on the holder for every later bind.
        holder.sv = (SimpleDraweeView) view.findViewById(R.id.iv_party_detail_album);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, final int position) {
        // The first cell is the upload button, photos follow it
        if (position == 0) {
            ImageHelper.loadResource(R.drawable.ic_detail_upload, holder.sv);
        } else {
            // The index is offset by one for the upload cell. For example, position 3 shows
            // mListPhoto index 2.
            PartyPhoto partyPhoto = mListPhoto.get(position - 1);
            ImageHelper.loadPhoto(mContext, "https://api.example/v1_1_0/" + partyPhoto.getUrl_Thumbnail(), holder.sv);
        }

        // Without a listener, cells get no click handler. A listener set later applies only to
        // cells bound after that.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count is one more than the number of photos, for the upload cell. An empty photo
        // list still shows that one cell.
        return mListPhoto.size() + 1;
    }

    class PhotoHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sv;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
}
