/*
 * Binds party photos into RecyclerView cards that show a thumbnail, the uploader tip, the upload
 * time and a delete checkbox. Taps change no data here: they broadcast an intent carrying the
 * adapter position, with one action for delete toggles and another for viewing, for a receiver
 * registered elsewhere to act on. Each photo's isShowDelete flag switches its card between view
 * mode and delete-selection mode.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.pojo.PartyPhoto;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class AlbumRecyclerAdapter extends RecyclerView.Adapter<AlbumRecyclerAdapter.AlbumView> {

    private List<PartyPhoto> mPartyPhotoList;
    private Context mContext;

    public AlbumRecyclerAdapter(List<PartyPhoto> photoList, Context context) {
        mPartyPhotoList = photoList;
        mContext = context;
    }

    @Override
    public AlbumView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =LayoutInflater.from(mContext).inflate(R.layout.item_album_recycler,parent,false);
        return new AlbumView(view);
    }

    @Override
    public void onBindViewHolder(AlbumView holder, final int position) {
        PartyPhoto photo = mPartyPhotoList.get(position);


        if(photo.getUrl_Thumbnail()!=null){
            ImageHelper.loadPhotoAdjustSize("https://app-server.example/v1_1_0/" + photo.getUrl_Thumbnail(),holder.sv);
        }
        holder.tvTip.setText(photo.getUploaderTip());
        holder.tvTime.setText(StringUtil.getTimeFormatText(photo.getUploadTime()));

        // The checkbox shows only in delete mode and only for photos the user may delete; on every
        // bind its checked state is reset from isDelete, overriding any state left in the recycled
        // holder.
        if(photo.isShowDelete()){
            if(photo.isHasDeletePermission()){
                holder.cBox.setVisibility(View.VISIBLE);
                if(photo.isDelete()){
                    holder.cBox.setChecked(true);
                }else{
                    holder.cBox.setChecked(false);
                }
            }else{
                holder.cBox.setVisibility(View.GONE);
            }
        }else{
            holder.cBox.setVisibility(View.GONE);
        }
        // position is captured at bind time, so after inserts or removals the list must be rebound
        // before clicks send the right index.
        holder.sv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode a thumbnail tap acts like the checkbox for permitted photos and
                // does nothing for the others; outside delete mode it asks the receiver to show
                // the photo.
                if(mPartyPhotoList.get(position).isShowDelete()){
                    if(mPartyPhotoList.get(position).isHasDeletePermission()){
                        Intent intent = new Intent("receiver_delete_photo");
                        intent.putExtra("position",position);
                        mContext.sendBroadcast(intent);
                    }

                }else {
                    Intent intent = new Intent("receiver_shwo_photo");
                    intent.putExtra("position", position);
                    mContext.sendBroadcast(intent);
                }
            }
        });

        // The tap has already flipped the checkbox; the broadcast carries only the position, so
        // the receiver has to update isDelete for the next bind to keep the new state.
        holder.cBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPartyPhotoList.get(position).isHasDeletePermission()){
                    Intent intent = new Intent("receiver_delete_photo");
                    intent.putExtra("position",position);
                    mContext.sendBroadcast(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mPartyPhotoList.size();
    }

    /**
     * Holds the four child views, looked up once for each inflated card.
     */
    public class AlbumView extends RecyclerView.ViewHolder {
        private SimpleDraweeView sv;
        private TextView tvTip;
        private TextView tvTime;
        private CheckBox cBox;

        public AlbumView(View itemView){
            super(itemView);
            sv = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
            tvTime = (TextView) itemView.findViewById(R.id.tv_photo_time);
            tvTip = (TextView) itemView.findViewById(R.id.tv_photo_tip);
            cBox = (CheckBox) itemView.findViewById(R.id.cb_photo_delete);
        }
    }
}
