/*
 * Shows the cards another user holds, fetched by that user's id, and lets the viewer start a card
 * exchange or delete several cards at once. onCreate reads the id and nickname from the incoming
 * bundle and, if the network is up, calls getCardsRequest. Its success handler stores the list,
 * marks every card as in the normal state, rewrites exchange times to the local zone and builds
 * the adapter. The menu popup either checks that the viewer has a card before opening the exchange
 * screen, or switches the title bar into a delete mode where list clicks toggle selection and
 * confirming sends the chosen ids. Any response with code 3 clears data and returns to the login
 * screen.
 */
package com.fensano.zainar.activity.card;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.SomeoneCardAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.NetworkCheck;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.TwoOptionsMenuPopupWindow;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 他人名片界面
 * */
public class SomeoneCardActivity extends BaseActivity{
	private static String TAG = "OtherCardsActivity";
	
	private Context mContext;
	private ListView mLvCard;
	private SomeoneCardAdapter mAdapter;
	/**
	 * Replaced by the server list on a successful load; until then it stays empty, so the loops
	 * over it and onBackPressed see size 0.
	 */
	private List<Card> mCards = new ArrayList<Card>();
	private ImageButton mIbtnMenu;
	private Button mBtnConfirm;
	private Button mBtnCancel;
	/**
	 * True from choosing the delete option until confirm or cancel; list clicks change selection
	 * only while it is set.
	 */
	private boolean isDeleting = false;
	private TextView mTvTitle;
	/**
	 * Read from the incoming bundle's "id" and stays 0 without a bundle; it is sent in the card
	 * list request and put in the exchange bundle.
	 */
	private int UserId;
	/**
	 * Filled together by the confirm listener: the selected cards' ids as strings, and their list
	 * indexes in descending order.
	 */
	private List<String> mDeleteId = new ArrayList<String>();
	private List<Integer> mDeletePosition = new ArrayList<Integer>();
	/**
	 * Count of cards currently marked 1; the confirm button is usable only while it is above zero.
	 */
	private int selectCount = 0;
	private TwoOptionsMenuPopupWindow mPopupWindow;
	private ProgressBar mProgressBar;
	private Resources mResources;
	/**
	 * White marks the reused confirm button as usable, grey as disabled.
	 */
	ColorStateList whiteColor;
	ColorStateList greyColor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_someone_card);
		mContext = this;
		initView();
		if(NetworkCheck.isNetworkAvailable(mContext)){
			
			//加载之前显示进度条
			showProgressBar(mTvTitle,mProgressBar);
			getCardsRequest();
		} else {
			// Without a network no list is requested, so mAdapter stays null and the delete option
			// does nothing.
			complain(getString(R.string.toast_no_connect));
		}
	}
	
	private void initView(){
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
		mResources = mContext.getResources();
		//标题栏颜色设置这样来，因为下面btnConfirm需要复用
		whiteColor = mResources.getColorStateList(R.color.white);
		greyColor = mResources.getColorStateList(R.color.text_grey);
		mIbtnMenu = (ImageButton) findViewById(R.id.ibtn_title_menu);
		mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
		mIbtnMenu.setVisibility(View.VISIBLE);
		mLvCard = (ListView) findViewById(R.id.lv_someone_card);
		mBtnCancel = (Button) findViewById(R.id.btn_title_left_cancel);
		
		//传过来的用户ID和昵称
		Bundle bundle = getBundle();
		// Without a bundle the title keeps its layout text.
		if(bundle != null){
			UserId = bundle.getInt("id");
			String name = bundle.getString("nick_name");
			mTvTitle.setText(name + getString(R.string.text_card_someone));
		}
		
		//导航栏--点击展示弹窗
		mIbtnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow = new TwoOptionsMenuPopupWindow(mContext, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						switch (v.getId()) {
						case R.id.tv_first_option:	//交换名片
							getMyCard();
							break;
						case R.id.tv_second_option:	//删除名片
							// The card list may not have loaded yet; with no adapter, delete mode
							// is not entered.
							if(mAdapter == null) break;
							isDeleting = true;
							mIbtnMenu.setVisibility(View.GONE);
							mBtnConfirm.setText(getString(R.string.text_delete));
							// Confirm starts disabled, with no listener, until a card is selected.
							mBtnConfirm.setClickable(false);
							mBtnConfirm.setOnClickListener(null);
							mBtnConfirm.setTextColor(greyColor);
							mBtnConfirm.setVisibility(View.VISIBLE);
							mBtnCancel.setVisibility(View.VISIBLE);
							// State 0 marks a card selectable but unselected; this activity uses 2
							// for the normal state set on load and cancel, and 1 for selected.
							for(int i = 0; i < mCards.size(); i++){
								mCards.get(i).setIsSelected(0);
							}
							mAdapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					}
				}, getString(R.string.text_change_again), getString(R.string.text_delete_card), R.drawable.ic_hands, R.drawable.ic_delete);
				mPopupWindow.showAsDropDown(mIbtnMenu, 0, 10);
				
			}
		});
		
		//删除卡片取消键
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the count so the next delete session starts from zero; the adapter exists
				// here because delete mode is only entered when it does.
				selectCount = 0;
				isDeleting = false;
				mBtnCancel.setVisibility(View.GONE);
				mBtnConfirm.setVisibility(View.GONE);
				mIbtnMenu.setVisibility(View.VISIBLE);
				for(int i = 0; i < mCards.size(); i++){
					mCards.get(i).setIsSelected(2);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		
		
	}
	
	//获取我的名片
	protected void getMyCard() {
		
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		
		String url = "https://cards.example/v1_1_0/api/BusinessCard/GetMyCardTagList";
		Type type = new TypeToken<BaseResult<List<CardTag>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<CardTag>>> request = new ZAINARRequest<BaseResult<List<CardTag>>>(mContext, Request.Method.POST,
				url, null,
				type,
				false,
				new Response.Listener<BaseResult<List<CardTag>>>() {

					@Override
					public void onResponse(
							BaseResult<List<CardTag>> arg0) {
						
						String msg = arg0.getMessage();
						String code = arg0.getCode();
						List<CardTag> data = arg0.getData(); // 目的是判断有没有名片
						
						// Code 1 with a non-empty tag list means the viewer has a card to offer,
						// so the exchange screen opens with the other user's id, source_type 3 and
						// card_request_type 1.
						if("1".equals(code)){
							//成功
							if(data != null && data.size()>0){
								//展示名片
								Bundle bundle = new Bundle();
								bundle.putInt("id",UserId);
								bundle.putInt("source_type", 3);
								bundle.putInt("card_request_type", 1);
								toActivity(ExchangeCardActivity.class, bundle);
							}else{
								complain(R.string.dialog_no_card);
							}
						}else if("2".equals(code)){
							//失败
						}else if("3".equals(code)){
							//会话超时或被踢
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}else{
							dismissProgressDialog();
						}
						// Runs after every branch, so the dialog closes whatever code came back.
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						
						dismissProgressDialog();
						
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request,this);
	}
	
	private void initAdapter(){
		// Built once per successful load from the current mCards; its click callback acts only in
		// delete mode.
		mAdapter = new SomeoneCardAdapter(mContext,mCards);
		
		mAdapter.setAdapterListener(new SomeoneCardAdapter.onDeleteCardListener() {
			
			@Override
			public void onDeleteClick(int position) {
				if(isDeleting){
					// Toggles between 1 and 0 and keeps selectCount in step; selecting two cards
					// and then unselecting one leaves selectCount at 1, so confirm stays enabled.
					if(mCards.get(position).getIsSelected() == 1){
						mCards.get(position).setIsSelected(0);
						selectCount --;
					}else{
						mCards.get(position).setIsSelected(1);
						selectCount ++;
					}
					mAdapter.notifyDataSetChanged();
					if(selectCount > 0){
						//设置删除键可用
						mBtnConfirm.setClickable(true);
						mBtnConfirm.setOnClickListener(mOnClickListener);
						mBtnConfirm.setTextColor(whiteColor);
					}else{
						//设置删除键不可用
						mBtnConfirm.setClickable(false);
						mBtnConfirm.setOnClickListener(null);
						mBtnConfirm.setTextColor(greyColor);
					}
				}
			}
		});
		
		mLvCard.setAdapter(mAdapter);
	}
	
  //服务器时间转客户端时间
    private void changeTimezone() {
		// Each exchange time is parsed with StringUtil.format1 and shifted from UTC to the device
		// zone. It is then cut to its first ten characters, with hyphens turned into slashes. A
		// time that fails to parse is left as it was, and the loop goes on to the next card.
		for(int i = 0; i < mCards.size(); i++){
			Date NewDate;
			try {
				NewDate = StringUtil.format1.parse(mCards.get(i).getExchangeTime());
				String CurrentTime=StringUtil.changeTimeZoneStr(NewDate, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
		        String ShowTime=CurrentTime.toString();
		        
		        mCards.get(i).setExchangeTime(ShowTime.substring(0,10).replace("-", "/"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	//请求名片列表
	private void getCardsRequest() {
		
		String url = "https://cards.example/v1_1_0/api/BusinessCard/GetCardsFromCardHolderByUser";
		Type type = new TypeToken<BaseResult<List<Card>>>() {
		}.getType();
		// The request body carries only the viewed user's id.
		JSONObject json = RequestJson.getUserIdJson(UserId);
		ZAINARRequest<BaseResult<List<Card>>> request = new ZAINARRequest<BaseResult<List<Card>>>(mContext, Request.Method.POST,
				url, json.toString(),type,
				false,
				new Response.Listener<BaseResult<List<Card>>>() {

					@Override
					public void onResponse(BaseResult<List<Card>> arg0) {
						
						LogHelper.i(TAG, "<getCardsRequest>--<onResponse>--服务器返回的JSon数据： arg0 = "+arg0);
						
						String message = arg0.getMessage();
						String code = arg0.getCode();
						List<Card> data = arg0.getData();
						
						LogHelper.i(TAG, "<getCardsRequest>--<onResponse>--服务器返回的JSon数据：  message = "+message);
						LogHelper.i(TAG, "<getCardsRequest>--<onResponse>--服务器返回的JSon数据：  code = "+code);
						LogHelper.i(TAG, "<getCardsRequest>--<onResponse>--服务器返回的JSon数据：  data = "+data);
						
						// Code 2 shows the server's message, code 3 logs out, and any other code
						// shows a generic error.
						if("1".equals(code)){
							if(data != null){
								// Every card must get state 2 and a local time before the adapter
								// is built from this list.
								mCards = data;
								for(int i = 0; i < mCards.size(); i++){
									mCards.get(i).setIsSelected(2);
								}
								//服务器时间转客户端时间
								changeTimezone();
								
								initAdapter();
							}
						}else if("2".equals(code)){
							complain(message);
						}else if("3".equals(code)){
							//会话超时或被踢
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}else{
							complain(getString(R.string.toast_unknown_error));
						}
						
						//加载到数据后隐藏进度条
						dismissProgressBar(mTvTitle,mProgressBar);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						
						dismissProgressBar(mTvTitle,mProgressBar);

						volleyError(arg0);
					}
				});
		
		VolleyUtil.addRequest(request, this);
	}
	
	//删除名片请求
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//点击删除
			mBtnConfirm.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.GONE);
			mIbtnMenu.setVisibility(View.VISIBLE);
			isDeleting = false;
			selectCount = 0;
			mDeletePosition.clear();
			mDeleteId.clear();
			// Walking from the end records positions largest first. Selections at 1 and 4 give [4,
			// 1], so after index 4 is removed, index 1 still points at the same card.
			for(int i = mCards.size()-1; i > -1; i--){
				if(mCards.get(i).getIsSelected() == 1){
					//将要删除的名片ID加入集合中
					mDeleteId.add(mCards.get(i).getCardId()+"");
					mDeletePosition.add(i);
				}
			}
			//根据Id删除名片
			getDeleteRequest();
		}
	};
	
	//删除名片
	private void getDeleteRequest() {
		
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		
		String url = "https://cards.example/v1_1_0/api/BusinessCard/DeleteFromMyCardHolderById";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		// The body is the id list's bracketed string form; ids collected as "9" then "7" give [9,
		// 7].
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Request.Method.POST,
				url, mDeleteId.toString(),
				type,
				false,
				new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(
							BaseResult<String> arg0) {
						
						LogHelper.i(TAG, "<getDeleteRequest>--<onResponse>--服务器返回的JSon数据： arg0 = "+arg0);
						
						dismissProgressDialog();
						
						String message = arg0.getMessage();
						String code = arg0.getCode();
						String data = arg0.getData();
						
						LogHelper.i(TAG, "<getDeleteRequest>--<onResponse>--服务器返回的JSon数据：  message = "+message);
						LogHelper.i(TAG, "<getDeleteRequest>--<onResponse>--服务器返回的JSon数据：  code = "+code);
						LogHelper.i(TAG, "<getDeleteRequest>--<onResponse>--服务器返回的JSon数据：  data = "+data);
						
						if("1".equals(code)){
							//成功
							//将删除后的名片移除，多选，所以倒序移除,避免出现错误
							for(int i = 0; i < mDeletePosition.size();i++){
								int position = mDeletePosition.get(i);
								// position is an int, so this removes by index rather than by
								// value.
								mCards.remove(position);
							}
							if(mCards.size()>0){
								for(int i = 0; i < mCards.size(); i++){
									mCards.get(i).setIsSelected(2);
								}
							}
							// Surviving cards were reset to state 2 above, so the list redraws in
							// the normal state.
							mAdapter.notifyDataSetChanged();
						}else if("2".equals(code)){
							//失败
							complain(message);
						}else if("3".equals(code)){
							//会话超时或被踢
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}else{
							
							dismissProgressDialog();
							
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

						dismissProgressDialog();
						
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}
	
    @Override
    public void onBackPressed() {
        // With no cards left, the caller gets RESULT_OK with an empty intent before the screen
        // closes.
        if (mCards.size() == 0) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }else{
        	finish();
        }
        super.onBackPressed();
    }
}
