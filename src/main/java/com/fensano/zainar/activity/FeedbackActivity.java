package com.fensano.zainar.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	private final static String TAG = "FeedbackActivity";
	private EditText mEtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle(getString(R.string.title_feedback));
		mEtContent = (EditText) findViewById(R.id.et_feedback);
		((Button) findViewById(R.id.btn_submit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_submit) {
			String content = mEtContent.getText().toString().trim();
			if (!StringUtil.isNotBlank(content)) {
				mEtContent.requestFocus();
				mEtContent.setError(getString(R.string.error_feedback_empty));
			} else {
				showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
				feedbackRequest(content);
			}
		}
	}

	/**
	 * 提交反馈
	 */
	private void feedbackRequest(String content) {
		String url = "https://api.example/v1_1_0/api/Feedback/PostFeedback";
		JSONObject json = RequestJson.postFeedback(ComUtilities.getDeviceName(), Build.MODEL,
				"Android", Build.VERSION.RELEASE, getVersionName(this), content);
		Type type = new TypeToken<BaseResult<String>>(){}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> result) {
						LogHelper.i(TAG, "<feedbackRequest>--<onResponse>-- code = " + result.getCode());
						dismissProgressDialog();
						String code = result.getCode();
						if ("1".equals(code)) {
							complain(result.getMessage());
							finish();
						} else if ("2".equals(code)) {
							complain(result.getMessage());
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}
}
