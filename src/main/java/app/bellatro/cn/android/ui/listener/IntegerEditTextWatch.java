/*
 * Cuts one character off an EditText's text each time a change makes the trimmed text ten or more
 * characters long, and moves the cursor to the new end.
 */
package app.bellatro.cn.android.ui.listener;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * EditText 整数类型最长为9位
 */
public class IntegerEditTextWatch implements TextWatcher {

    Context mContext;

    EditText mEditText;

    public IntegerEditTextWatch(Context context, EditText editText) {
        this.mContext = context;
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mEditText.getText() == null || mEditText.getText().toString().trim().equals("")) {
            return;
        }
        String str = mEditText.getText().toString().trim();
        // Example: typing a tenth digit after 123456789 resets the text to 123456789 with the
        // cursor at 9. That setText fires this method again, which then finds nine characters and
        // returns.
        if (str.length() >= 10) {
            mEditText.setText(str.substring(0, str.length() - 1));
            mEditText.setSelection(str.length() - 1);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
