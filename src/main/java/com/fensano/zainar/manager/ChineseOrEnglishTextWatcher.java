package com.fensano.zainar.manager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框文字（中文或英文）的长度，超出的部分被删去
 */
public class ChineseOrEnglishTextWatcher implements TextWatcher {

    private EditText mEditText;
    private int mMaxLength;

    public ChineseOrEnglishTextWatcher(EditText editText, int maxLength) {
        this.mEditText = editText;
        this.mMaxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > mMaxLength) {
            // Editable.delete calls this watcher again, now with the capped text.
            s.delete(mMaxLength, s.length());
            mEditText.setSelection(s.length());
        }
    }
}
