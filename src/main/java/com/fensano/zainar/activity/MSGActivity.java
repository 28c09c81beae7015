/*
 * Screen that shows a group's name, photo and tips taken from a JSON extra and lets the user send
 * a status choice, optionally with a time, to the server. Two SwitchViews drive the integer flags
 * AllowGetStatus and AllowSetTimes, and toggling the time switch also shows or hides the time
 * input. The confirm button validates the time, multiplies it by 60 and passes it to
 * SendStatusToServer. SendStatusToServer posts the group id, the status flag, the id from the
 * saved configuration and that value, then reacts to the response code.
 */
package com.fensano.zainar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.SendStatusToServerResult;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.SwitchView;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MSGActivity extends BaseActivity implements View.OnClickListener, SwitchView.OnStateChangedListener {

    private String TAG = "MSGActivity";
    private ImageView mIvPhoto;
    private TextView mTvGroupName;
    private TextView mTvGroupManager;
    private SwitchView mSvStatus;
    private SwitchView mSvTimes;
    private Button mBtnConfirm;
    private String mGroupName;
    private String mPhoto;
    private String mTips;
    private String json;
    private LinearLayout mLlytTimes;
    private EditText mEtTimes;
    private String groupId;
	/**
	 * 1 while the status switch is on and 0 when off; it starts at 1 to match the switch being set
	 * on in initView.
	 */
	private int AllowGetStatus = 1;
	/**
	 * 1 while the time switch is on; it starts at 0, matching the switch being set off, and
	 * decides whether a typed time is sent.
	 */
	private int AllowSetTimes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initImageUtil();
        initView();
    }

    private void initView() {
        // Expects the "json" extra to hold an object with a "data" object; on a JSONException the
        // trace is printed, fields not yet read stay null, and the screen is still built.
        json = getBundle().getString("json");
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            mGroupName = data.getString("GroupName");
            mPhoto = data.getString("Photo");
            mTips = data.getString("Tips");
            groupId = data.getString("GroupId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTitle(getString(R.string.title_msg));
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm_msg);
        mTvGroupName = (TextView) findViewById(R.id.tv_group_name);
        mTvGroupManager = (TextView) findViewById(R.id.tv_manager);
        mSvStatus = (SwitchView) findViewById(R.id.sv_request_state);
        mSvStatus.setState(true);
        mSvStatus.setOnStateChangedListener(this);
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		// The photo path read from the JSON is appended to the fixed base address before loading.
		imageLoader.displayImage("https://api.example/v1_1_0/"+mPhoto, mIvPhoto, userOptions, null, null);
        mTvGroupName.setText(mGroupName);
        mTvGroupManager.setText(mTips);
        mSvTimes = (SwitchView) findViewById(R.id.sv_request_time);
        mSvTimes.setState(false);
        mSvTimes.setOnStateChangedListener(this);
        mEtTimes = (EditText) findViewById(R.id.et_time_to);
        mLlytTimes = (LinearLayout) findViewById(R.id.llyt_time);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ComUtilities reports as a fast double click are ignored.
                if (!ComUtilities.isFastDoubleClick()) {
                    if (AllowSetTimes == 1) {
                        // Blank input is rejected in place, with an error on the field and no
                        // request sent.
                        if(!StringUtil.isNotBlank(mEtTimes.getText().toString())){
                            mEtTimes.requestFocus();
                            mEtTimes.setError(getString(R.string.error_time_empty));
                        }else{
                            Double times;
                            try {
                                // The input is read as a decimal and multiplied by 60, so "1.5"
                                // becomes 90.0; text that is not a number shows the same error and
                                // returns without sending.
                                times = Double.parseDouble(mEtTimes.getText().toString()) * 60;
                            } catch (NumberFormatException e) {
                                mEtTimes.requestFocus();
                                mEtTimes.setError(getString(R.string.error_time_empty));
                                return;
                            }
                            SendStatusToServer(times);
                        }
                    }else{
                        // With the time switch off, 0.0 is sent as the time.
                        SendStatusToServer(0.0);
                    }

                }
            }
        });

    }

    /**
     * Shows a progress dialog, builds the request body and queues a POST whose JSON reply is
     * parsed as a BaseResult wrapping SendStatusToServerResult.
     */
    protected void SendStatusToServer(double times) {
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        String url = "https://api.example/v1_1_0/" + "api/NonGroupCount/SendStatusToServer";
        Configure configure = getConfig();
        JSONObject registerJson = RequestJson.getSendStatusToServerJson(groupId, AllowGetStatus, configure.getId(), times);
        LogHelper.i(TAG, "<SendStatusToServer>-- registerJson = " + registerJson.toString());
        // The anonymous TypeToken subclass keeps the full generic type so the reply can be parsed
        // into the nested result.
        Type type = new TypeToken<BaseResult<SendStatusToServerResult>>() {
        }.getType();
        ZAINARRequest<BaseResult<SendStatusToServerResult>> request = new ZAINARRequest<BaseResult<SendStatusToServerResult>>(this, Method.POST, url,
                registerJson.toString(), type, false, new Response.Listener<BaseResult<SendStatusToServerResult>>() {

            @Override
            public void onResponse(BaseResult<SendStatusToServerResult> arg0) {
                LogHelper.i(TAG, "<SendStatusToServer>--<onResponse>--服务器返回的JSon数据： arg0 = " + arg0);
                String message = arg0.getMessage();
                String code = arg0.getCode();
                SendStatusToServerResult data = arg0.getData();
                LogHelper.i(TAG, "<SendStatusToServer>--<onResponse>--服务器返回的JSon数据：  message = " + message);
                LogHelper.i(TAG, "<SendStatusToServer>--<onResponse>--服务器返回的JSon数据：  code = " + code);
                LogHelper.i(TAG, "<SendStatusToServer>--<onResponse>--服务器返回的JSon数据：  data = " + data);
                // Codes "1" and "2" show the server message; "3" clears stored data and returns to
                // LoginActivity with the back stack cleared; any other code shows a generic error.
                // The dialog is dismissed after every branch, including "3".
                if ("1".equals(code)) {
                    complain(message);
                } else if ("2".equals(code)) {
                    complain(message);
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                dismissProgressDialog();
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a request failure the dialog is closed first, then the base class handles the
                // error.
                dismissProgressDialog();
                volleyError(arg0);
            }
        });
        VolleyUtil.addRequest(request, this);

    }

    /**
     * SwitchView callback: the state is set explicitly here and the matching flag updated; turning
     * the time switch on also reveals the time row.
     */
    @Override
    public void toggleToOn(View view) {
        if (view.getId() == R.id.sv_request_state) {
            mSvStatus.setState(true);
            AllowGetStatus = 1;
        }else if(view.getId() == R.id.sv_request_time){
            mSvTimes.setState(true);
            AllowSetTimes = 1;
            mLlytTimes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void toggleToOff(View view) {
        // Mirror of toggleToOn: the flag goes to 0, and for the time switch the row is hidden, so
        // any typed time is ignored on confirm.
        if(view.getId()==R.id.sv_request_state){
            mSvStatus.setState(false);
            AllowGetStatus =0;
        }else if (view.getId() == R.id.sv_request_time) {
            mSvTimes.setState(false);
            AllowSetTimes =0;
            mLlytTimes.setVisibility(View.GONE);
        }
    }

}
