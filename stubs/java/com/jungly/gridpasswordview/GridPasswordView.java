// Stand-in for the GridPasswordView library's digit entry view: a plain EditText for digits, masked until toggled.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The number of digits is the layout's android:maxLength; onInputFinish comes when that many are typed.
 */
public class GridPasswordView extends EditText {

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private OnPasswordChangedListener listener;
    private boolean passwordVisible;
    private String password = "";

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                if (psw.equals(password)) {
                    return;
                }
                password = psw;
                if (listener == null) {
                    return;
                }
                listener.onTextChanged(psw);
                // onInputFinish needs a LengthFilter, so without android:maxLength it never comes
                // in this stub, unlike the library's view, which counts digits up to its own
                // password-length attribute.
                for (InputFilter filter : getFilters()) {
                    if (filter instanceof InputFilter.LengthFilter
                            && psw.length() == ((InputFilter.LengthFilter) filter).getMax()) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    public String getPassWord() {
        return getText().toString();
    }

    public void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        setTransformationMethod(passwordVisible ? null : PasswordTransformationMethod.getInstance());
        setSelection(length());
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }
}
