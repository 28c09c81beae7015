/*
 * Feeds a list of party photos into an adapter-backed view, one thumbnail per row. The list is
 * stored by reference, so the caller's changes appear once the adapter is told to refresh.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.pojo.PartyPhoto;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private Context mContext;
    private List<PartyPhoto> mPartyPhotoList;

    public AlbumAdapter(List<PartyPhoto> photoList, Context context) {
        mContext = context;
        mPartyPhotoList = photoList;
    }

    @Override
    public int getCount() {
        return mPartyPhotoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPartyPhotoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartyPhoto photo = mPartyPhotoList.get(position);
        SimpleDraweeView iv;
        // The image view is stored in the row's tag when the row is inflated and read back on
        // reuse, which saves a lookup on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_list, null);
            iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_album_list);
            convertView.setTag(iv);
        } else {
            iv = (SimpleDraweeView) convertView.getTag();
        }
        // Every bind requests the thumbnail from the server prefix plus the photo's relative path,
        // reused rows included.
        ImageHelper.loadPhoto(mContext, "https://app-server.example/v1_1_0/" + photo.getUrl_Thumbnail(), iv);
        return convertView;
    }
}
