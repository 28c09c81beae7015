/*
 * Lets the user pick one of their own cards for a card exchange, either to start a new exchange or
 * to answer an existing request. On creation it reads the bundle and then chains two requests. The
 * last exchanged card is fetched first and, when present, pinned at index 0 of mCards. Only after
 * that response are the user's own cards fetched and appended, and then the list adapter is built.
 * Tapping rows keeps at most one own card selected and enables the title button only while one is;
 * the button then sends the exchange or the accept request, chosen by exchangedType.
 */
package com.fensano.zainar.activity.card;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.fensano.zainar.adapter.ExchangeCardAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.net.pojo.ExchangeCard;
import com.fensano.zainar.util.NetworkCheck;
import com.fensano.zainar.util.StringUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class ExchangeCardActivity extends BaseActivity {

    private static String TAG = "OtherCardsActivity";
    private Context mContext;
    private Resources mResources;
    private TextView mTvTitle;
    private Button mBtnExchange;
    private ListView mLvCard;
    private ExchangeCardAdapter mAdapter;
    private ProgressBar mProgressBar;
    /**
     * Built fresh for each exchange request and not reused.
     */
    private ExchangeCard mExchangeCard;
    /**
     * Read from the "id" bundle key; sent as the user id when fetching the last exchanged card,
     * and added to the exchange's user id list.
     */
    private int UserId;
    private int sourceType;
    private String sourceId;
    /**
     * 1 makes the confirm button start a new exchange, 2 makes it accept the request identified by
     * requestId; any other value makes the button do nothing.
     */
    private int exchangedType;
    /**
     * Card id of the selected row, set on each selection but not cleared on deselect; it is only
     * read while the button is enabled.
     */
    private int mExchangeCardId;
    private int requestId;
    private List<Card> mCards = new ArrayList<Card>();
    /**
     * Only ever 0 or 1, because a new selection always clears any previous one first.
     */
    private int mSelectCount = 0;
    /**
     * True once a last exchanged card sits at index 0; that row keeps selection state 2 and
     * ignores taps.
     */
    private boolean hasLastCard = false;
    ColorStateList whiteColor,greyColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_card);
        mContext = this;
        Bundle bundle = getBundle();
        // Without a bundle the ids keep their defaults of 0 and null.
        if(bundle != null){
            UserId = bundle.getInt("id");
            sourceType = bundle.getInt("source_type");
            sourceId = bundle.getString("source_id");
            exchangedType = bundle.getInt("card_request_type");
            requestId = bundle.getInt("request_id");
        }

        initView();

        // Without a network only a toast is shown and the list stays without an adapter.
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            showProgressBar(mTvTitle,mProgressBar);
            getLastCardsRequest();
        } else {
            complain(getString(R.string.toast_no_connect));
        }
    }


    private void initView() {
        mResources = mContext.getResources();
        whiteColor = mResources.getColorStateList(R.color.white);
        greyColor = mResources.getColorStateList(R.color.text_grey);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.text_exchange_card);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_title);

        mBtnExchange = (Button) findViewById(R.id.btn_title_confirm);
        mBtnExchange.setVisibility(View.VISIBLE);
        mBtnExchange.setText(getString(R.string.text_exchange));
        // The button starts grey, unclickable and without a listener; the row click handler in
        // initAdapter switches all three together.
        mBtnExchange.setTextColor(greyColor);
        mBtnExchange.setClickable(false);
        mBtnExchange.setOnClickListener(null);
        mLvCard = (ListView) findViewById(R.id.lv_change_card);

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(exchangedType == 1){
                getExchangeRequest();
            }else if(exchangedType == 2){
                acceptExchangeRequest();
            }
        }
    };

    protected void acceptExchangeRequest() {
        String url = "https://cards.example/v1_1_0/api/BusinessCard/AcceptCardExchangeRequest";
        Type returnType = new TypeToken<BaseResult<String>>() {
        }.getType();
        // Pairs the incoming request id from the bundle with the selected card id.
        JSONObject json = RequestJson.getAcceptCardJson(requestId,mExchangeCardId);
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
                mContext, Request.Method.POST, url, json.toString(),
                returnType, false, new Response.Listener<BaseResult<String>>() {
            @Override
            public void onResponse(BaseResult<String> result) {
                String message = result.getMessage();
                String code = result.getCode();
                String requestId = result.getData();
                // Success returns RESULT_OK to the caller and closes the screen; every other code
                // keeps it open.
                if ("1".equals(code)) {

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();

                } else if ("2".equals(code)) {
                    complain(message);
                } else if ("3".equals(code)) {
                    // Code "3" clears stored data and opens the login screen with the back stack
                    // cleared, here and in the other handlers.
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    // Codes other than "1" to "3" are reported as an unknown error in every
                    // handler.
                    complain(getString(R.string.toast_unknown_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

    private void getExchangeRequest() {
        String url = "https://cards.example/v1_1_0/api/BusinessCard/RequestToExchangeCard";
        Type returnType = new TypeToken<BaseResult<String>>() {
        }.getType();
        // The body carries the selected card, the source id and type from the bundle, and UserId
        // as the one entry this code adds to the user id list.
        mExchangeCard = new ExchangeCard();
        mExchangeCard.setCardId(mExchangeCardId);
        mExchangeCard.setSourceId(sourceId);
        mExchangeCard.setSourceType(sourceType);
        mExchangeCard.getUserIds().add(UserId);
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
                mContext, Request.Method.POST, url, StringUtil.setObject(mExchangeCard),
                returnType, false, new Response.Listener<BaseResult<String>>() {
            @Override
            public void onResponse(BaseResult<String> result) {
                String code = result.getCode();
                // Closes without setting a result; code "2" is ignored here.
                if ("1".equals(code)) {
                        finish();
                } else if ("2".equals(code)) {

                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

    /**
     * Rewrites the card's exchange time in place from UTC to the device zone and keeps only the
     * date. The parsed time is converted, its string form cut to the first ten characters and
     * dashes turned into slashes, so a result beginning yyyy-MM-dd becomes yyyy/MM/dd. If parsing
     * with StringUtil.format1 fails, the stack trace is printed and the original string stays. The
     * same card object is returned.
     */
    private Card changeTimezone(Card card){
        Date datestr = null;
        try {
            datestr = StringUtil.format1.parse(card.getExchangeTime());
            card.setExchangeTime(StringUtil.changeTimeZoneStr(datestr, TimeZone.getTimeZone("UTC"), TimeZone.getDefault()).toString().substring(0,10).replace("-","/"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return card;
    }

    private void getLastCardsRequest() {
        String url = "https://cards.example/v1_1_0/api/BusinessCard/GetLastExchangedCard";
        Type returnType = new TypeToken<BaseResult<Card>>() {
        }.getType();
        JSONObject json = RequestJson.getUserIdJson(UserId);
        ZAINARRequest<BaseResult<Card>> request = new ZAINARRequest<BaseResult<Card>>(
                mContext, Request.Method.POST, url, json.toString(),
                returnType, false, new Response.Listener<BaseResult<Card>>() {
            @Override
            public void onResponse(BaseResult<Card> result) {
                String code = result.getCode();
                Card card = result.getData();
                if ("1".equals(code)) {
                    // The pinned card gets exchange type 0 and selection state 2, the state that
                    // the row click handler restores on row 0 and never clears for good.
                    if(card != null){
                       card.setExchangeCardType(0);
                       card.setIsSelected(2);
                       mCards.add(changeTimezone(card));
                       hasLastCard = true;
                    }
                    // Own cards are requested whether or not a last card came back.
                    getMyCardRequest();
                } else if ("2".equals(code)) {
                    // Code "2" also moves on to the own cards, so the list still loads without a
                    // last card.
                    getMyCardRequest();
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // Dismissed when this first response arrives, while the own cards request may
                // still be pending.
                dismissProgressBar(mTvTitle, mProgressBar);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressBar(mTvTitle, mProgressBar);
                volleyError(error);
            }
        });
       VolleyUtil.addRequest(request, this);
    }

    private void getMyCardRequest() {
        String url = "https://cards.example/v1_1_0/api/BusinessCard/GetMyCards";
        Type returnType = new TypeToken<BaseResult<List<Card>>>() {
        }.getType();
        ZAINARRequest<BaseResult<List<Card>>> request = new ZAINARRequest<BaseResult<List<Card>>>(
                mContext, Request.Method.POST, url, null,
                returnType, false, new Response.Listener<BaseResult<List<Card>>>() {
            @Override
            public void onResponse(BaseResult<List<Card>> result) {
                String message = result.getMessage();
                String code = result.getCode();
                List<Card> cards = result.getData();
                if ("1".equals(code)) {
                    if (cards != null) {
                        // The first own card gets exchange type 1 and the rest type 2; all start
                        // unselected and are placed after any pinned card.
                        for(int i=0; i<cards.size(); i++){
                            if(i == 0){
                                cards.get(i).setExchangeCardType(1);
                            }else{
                                cards.get(i).setExchangeCardType(2);
                            }
                            cards.get(i).setIsSelected(0);
                            mCards.add(cards.get(i));
                        }
                    }
                    // Built on success even for a null list, so a pinned last card can show alone;
                    // other codes leave the list without an adapter.
                    initAdapter();
                } else if ("2".equals(code)) {
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request,this);
    }

    /**
     * Wraps mCards in the adapter and installs the single-selection handler that also drives the
     * confirm button.
     */
    private void initAdapter() {
        mAdapter = new ExchangeCardAdapter(mContext,mCards);
        mAdapter.setAdapterListener(new ExchangeCardAdapter.onExchangeCardListener() {
            @Override
            public void onItemnClick(int itemPosition) {

                // The pinned row at index 0 ignores taps when a last card exists.
                if(itemPosition == 0 && hasLastCard){

                }else{
                    // Tapping the selected row deselects it, resets the count and disables the
                    // button again.
                    if(mCards.get(itemPosition).getIsSelected() == 1){
                        mCards.get(itemPosition).setIsSelected(0);
                        mSelectCount = 0;
                        mAdapter.notifyDataSetChanged();
                        mBtnExchange.setTextColor(greyColor);
                        mBtnExchange.setClickable(false);
                        mBtnExchange.setOnClickListener(null);
                    }else{
                        // With nothing selected, the tapped row is simply marked 1 and its card id
                        // stored.
                        if(mSelectCount == 0){
                            mCards.get(itemPosition).setIsSelected(1);
                            mSelectCount = 1;
                            mExchangeCardId = mCards.get(itemPosition).getCardId();
                            mAdapter.notifyDataSetChanged();
                        }else{
                            // Example: rows [last, A, B] with A selected; tapping B clears every
                            // row, restores state 2 on row 0, marks B as 1 and stores B's card id.
                            for(int i=0; i<mCards.size(); i++){
                                mCards.get(i).setIsSelected(0);
                            }
                            if(hasLastCard){
                                mCards.get(0).setIsSelected(2);
                            }
                            mCards.get(itemPosition).setIsSelected(1);
                            mSelectCount = 1;
                            mExchangeCardId = mCards.get(itemPosition).getCardId();
                            mAdapter.notifyDataSetChanged();
                        }
                        // Both selection paths end here, enabling the button with
                        // mOnClickListener.
                        mBtnExchange.setTextColor(whiteColor);
                        mBtnExchange.setClickable(true);
                        mBtnExchange.setOnClickListener(mOnClickListener);
                    }
                }
            }
        });
        mLvCard.setAdapter(mAdapter);

    }
}
