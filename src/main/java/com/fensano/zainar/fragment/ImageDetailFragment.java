package com.fensano.zainar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.widget.photoview.OnPhotoTapListener;
import com.fensano.zainar.widget.photoview.OnViewTapListener;
import com.fensano.zainar.widget.photoview.PhotoDraweeView;

/**
 * 单张可缩放的图片（服务器上的相对路径），点击关闭所在界面
 */
public class ImageDetailFragment extends Fragment {

    public static ImageDetailFragment newInstance(String url) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_image_detail, container, false);
        PhotoDraweeView sv = (PhotoDraweeView) view.findViewById(R.id.iv_thum);
        String url = getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            ImageHelper.loadPhoto("https://app.example/v1_1_0/" + url, sv);
        }
        sv.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        sv.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        return view;
    }
}
