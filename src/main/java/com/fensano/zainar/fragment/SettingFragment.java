/*
 * Builds the user's own profile screen and keeps a badge showing how many card exchange requests
 * are pending. onCreateView inflates the layout once, binds views and registers the fragment with
 * MainActivity as its SettingReceiveListener. onResume and settingReceive first show the last
 * known count from the static Constant.setting_count, then POST to the server. The reply updates
 * both the badge and that shared static. Each tappable row opens its own activity from onClick.
 */
package com.fensano.zainar.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BigImgActivity;
import com.fensano.zainar.activity.ChangePwdActivity;
import com.fensano.zainar.activity.FeedbackActivity;
import com.fensano.zainar.activity.LegalPrivisonsActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.card.MyCardActivity;
import com.fensano.zainar.activity.card.OtherCardsActivity;
import com.fensano.zainar.activity.user.SettingActivity;
import com.fensano.zainar.activity.user.UserInfoActivity;
import com.fensano.zainar.constant.Constant;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.util.StringUtil;

import java.io.File;
import java.lang.reflect.Type;

public class SettingFragment extends BaseFragment implements
        View.OnClickListener, MainActivity.SettingReceiveListener {


    /**
     * Kept across onCreateView calls so the same inflated hierarchy and its bound fields are
     * reused when the fragment's view is recreated.
     */
    private View mRootView;
    private RelativeLayout mRlPhoto, mRlMyCard, mRlOtherCards, mRlFeedback, mRlLegalPrivisons, mRlySetting;

    private SimpleDraweeView mIvPhoto;

    private TextView mTvNickName, mTvUserName, mTvTitle, mTvCardNum;
    private Configure mConfig;

    /**
     * Relative photo path read in showUserInfo; it is appended to the fixed base URL before
     * loading.
     */
    private String mPhoto = "";

    private ProgressBar mProgressBar;
    private ImageView mIvPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = getConfig();
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, view binding and listener registration happen only the first time. initView
        // must have run before onResume, because showCardNum and showUserInfo use the bound views.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_setting, container,
                    false);
            initView(mRootView);
            ((MainActivity) getActivity()).setSettingReceiveListener(this);
        }
        // A reused root can still be attached to its previous container, and adding a view that
        // has a parent throws IllegalStateException. removeAllViews clears every child of that
        // parent, not only this root.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_photo: //大图
                // Config is read fresh on each tap; a blank photo path means nothing opens.
                String photo = getConfig().getPhoto();
                if (StringUtil.isNotBlank(photo)) {
                    Intent intent = new Intent(getActivity(), BigImgActivity.class);
                    Bundle bundleBigImg = new Bundle();
                    // Every "_th" in the path is removed, for example "u/a_th.jpg" becomes
                    // "u/a.jpg", and the result is passed as "image_url".
                    bundleBigImg.putString("image_url", photo.replace("_th", ""));
                    intent.putExtras(bundleBigImg);
                    startActivity(intent);

                }

                break;
            case R.id.rl_photo: //用户信息
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);


                break;
            case R.id.rlyt_change_pwd: //修改密码
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));


                break;
            case R.id.rlyt_my_card: //我的名片
                startActivity(new Intent(getActivity(), MyCardActivity.class));


                break;

            case R.id.rlyt_cards: //其他名片
                startActivity(new Intent(getActivity(), OtherCardsActivity.class));


                break;

            case R.id.rlyt_feedback: //意见反馈
                startActivity(new Intent(getActivity(), FeedbackActivity.class));


                break;

            case R.id.rlyt_legal_privisons: //法务 条款
                startActivity(new Intent(getActivity(), LegalPrivisonsActivity.class));


                break;

            case R.id.rly_setting: //设置

                // Reuses the intent variable declared in the rl_photo case. A switch shares one
                // scope, but that case's initializer does not run here, so it must be assigned.
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);


                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments, such as an unselected tab, skip the refresh; the next onResume while
        // visible does it.
        if (isVisible()) {
            showCardNum();
            getExchangeNum();
            showUserInfo();

        }

    }

    /**
     * 显示本地图片文件
     */
    public void showGroupPhoto(String imgPath, ImageView mIv) {
        // The whole file is decoded at full size. If the path doesn't exist, the ImageView keeps
        // whatever it showed before.
        File file = new File(imgPath);
        if (file.exists()) {
            Bitmap bmap = BitmapFactory.decodeFile(imgPath);
            mIv.setImageBitmap(bmap);
        }
    }

    private void showUserInfo() {

        Configure configure = getConfig();

        mTvNickName.setText(configure.getNickName());
        // The username is shown after a localized label and a full-width colon.
        mTvUserName.setText(getString(R.string.text_username) + "：" + configure.getUserName());

        // 显示用户图片

        mPhoto = configure.getPhoto();
        if (!TextUtils.isEmpty(mPhoto)) {

            // An empty path skips loading, so the view keeps its current image.
            ImageHelper.loadPhoto(getActivity(), "https://app.example/v1_1_0/" + mPhoto, mIvPhoto);
        }
        // 检测更新
        if (configure.checkUpdate != 0) {
            // 有更新
            mIvPoint.setVisibility(View.VISIBLE);
        } else {
            // 无更新
            mIvPoint.setVisibility(View.GONE);
        }
    }

    private void getExchangeNum() {

        final String url = "https://app.example/v1_1_0/api/BusinessCard/GetCardExchangeRequestCount";
        // The anonymous TypeToken subclass keeps the generic BaseResult<Integer> type at runtime
        // so the response can be parsed into it.
        Type type = new TypeToken<BaseResult<Integer>>() {
        }.getType();

        ZAINARRequest<BaseResult<Integer>> request = new ZAINARRequest<BaseResult<Integer>>(mContext,
                Request.Method.POST, url, null, type, false,
                new Response.Listener<BaseResult<Integer>>() {

                    @Override
                    public void onResponse(BaseResult<Integer> result) {
                        // Dismissed in both the success and error listeners, so the title spinner
                        // shown by settingReceive always stops when the request ends.
                        dismissProgressBar(mTvTitle, mProgressBar);

                        String message = result.getMessage();
                        String code = result.getCode();
                        Integer data = result.getData();

                        // Response codes are strings. "1" is success, "2" shows the server's
                        // message, "3" clears local data and restarts at login, and anything else
                        // shows a generic error.
                        if ("1".equals(code)) {

                            // With data 3 the badge shows "3" and the static becomes 3. With 0 or
                            // a negative value the badge is hidden and the static is reset to 0.
                            if (data > 0) {
                                mTvCardNum.setVisibility(View.VISIBLE);
                                mTvCardNum.setText(data + "");
                                // Stored statically so showCardNum can display this count
                                // immediately the next time, before a new request returns.
                                Constant.setting_count = data;

                            } else {
                                mTvCardNum.setVisibility(View.GONE);
                                Constant.setting_count = 0;
                            }
                        } else if ("2".equals(code)) {
                            complain(message);
                        } else if ("3".equals(code)) {
                            // Local data is cleared before navigating, so the login screen starts
                            // without the old session; toActivityClearAll is given LoginActivity
                            // and null.
                            cleanData();
                            getBaseActivity().toActivityClearAll(LoginActivity.class, null);

                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressBar(mTvTitle, mProgressBar);
                volleyError(error);
            }
        });

        // The request is only queued here; the listeners above run later, when the response or
        // error arrives.
        VolleyUtil.addRequest(request, this);
    }

    private void showCardNum() {

        // Shows the cached count right away. For example, 5 makes the badge read "5", while 0
        // hides it until the server reply decides.
        if (Constant.setting_count != 0) {
            mTvCardNum.setText(Constant.setting_count + "");
            mTvCardNum.setVisibility(View.VISIBLE);
        } else {
            mTvCardNum.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the title, photo, name labels, row layouts, update dot and count badge, then routes
     * the photo and row clicks to this fragment's onClick.
     */
    private void initView(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_title);
        mTvTitle.setText(R.string.text_mine);

        mIvPhoto = (SimpleDraweeView) view.findViewById(R.id.iv_photo);
        mTvNickName = (TextView) view.findViewById(R.id.tv_nick_name);
        mTvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        mRlPhoto = (RelativeLayout) view.findViewById(R.id.rl_photo);

        mRlMyCard = (RelativeLayout) view.findViewById(R.id.rlyt_my_card);

        mRlOtherCards = (RelativeLayout) view.findViewById(R.id.rlyt_cards);

        mRlFeedback = (RelativeLayout) view.findViewById(R.id.rlyt_feedback);

        mRlLegalPrivisons = (RelativeLayout) view.findViewById(R.id.rlyt_legal_privisons);

        mRlySetting = (RelativeLayout) view.findViewById(R.id.rly_setting);

        mIvPoint = (ImageView) view.findViewById(R.id.iv_setting_point);
        mTvCardNum = (TextView) view.findViewById(R.id.tv_new_card_num);


        mRlPhoto.setOnClickListener(this);
        mIvPhoto.setOnClickListener(this);
        mRlMyCard.setOnClickListener(this);
        mRlOtherCards.setOnClickListener(this);
        mRlLegalPrivisons.setOnClickListener(this);
        mRlFeedback.setOnClickListener(this);
        mRlySetting.setOnClickListener(this);
    }

    @Override
    public void settingReceive() {
        if (isVisible()) {
            showProgressBar(mTvTitle, mProgressBar);
            showCardNum();
            getExchangeNum();

        }
    }

}
