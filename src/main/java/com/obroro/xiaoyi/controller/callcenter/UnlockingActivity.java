/*
 * Shows how to unlock a bike and lets the user scan a bike code and type a note, with the scanned
 * number only displayed. As in the report screen, a global layout listener scrolls the note field
 * into view when the soft keyboard appears. The activity is its own TextWatcher and keeps a
 * character counter under the note.
 */
package com.obroro.xiaoyi.controller.callcenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ublocking)
public class UnlockingActivity extends BaseActivity implements TextWatcher {
    /**
     * Limit used for the counter label only; the field is not capped by this class.
     */
    private static final int MAX_LENGTH = 140;
    @ViewById(R.id.btn_commit)
    Button mBtnCommit;
    @ViewById(R.id.tv_bikeno)
    TextView mTvBikeNo;
    @ViewById(R.id.et_note)
    EditText mEtNote;
    @ViewById(R.id.tv_text_count)
    TextView mTvCount;
    @ViewById(R.id.sv_unlocking)
    ScrollView mSvUnlocking;

    @AfterViews
    void initUI() {

        StatusUtil.setStatus(this, "#FFFFFF", true);
        mEtNote.addTextChangedListener(this);
        listenerSoftInput();

    }

    @Override
    protected CharSequence getBarTitle() {
        return getString(R.string.how_to_unlock);
    }

    /**
     * 监听键盘弹出
     */
    private void listenerSoftInput() {
        final View rootView = findViewById(R.id.activity_root); //这个RootView为我们最外层的view
        rootView.getViewTreeObserver().

                addOnGlobalLayoutListener(new ViewTreeObserver.
                        OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Full window height minus the activity root's height; a gap above 200
                        // pixels is taken as the keyboard being shown.
                        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                        if (heightDiff > 200) { // 大小超过200时，一般为显示虚拟键盘事件
                            scrollToBottom();
                        }
                    }
                });
    }

    /**
     * 将滚动到底端显示输入框
     */
    protected void scrollToBottom() {
        // The 100 ms delay lets the resize layout finish before scrolling to the new bottom.
        mSvUnlocking.postDelayed(new Runnable() {

            @Override
            public void run() {
                mSvUnlocking.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    @Click({R.id.iv_back, R.id.layout_bike_no})
    void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_back://返回按钮
                finish();
                break;
            case R.id.layout_bike_no://扫码获取单车编号
                Intent intent = new Intent(this, MipcaCaptureActivity.class);
                // Request code 1 is the one matched in onActivityResult.
                startActivityForResult(intent, 1);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫码得到的单车编号
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The scanned text is shown as it is, without the deviceid trimming the report screen
            // applies, and it is not kept in a field.
            String bikeNo = data.getStringExtra("bikeNo");
            mTvBikeNo.setText(bikeNo);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = mEtNote.getText().toString();
        // The label updates only up to 140 characters; longer text leaves the last shown value in
        // place.
        if (content.length() <= MAX_LENGTH) {
            mTvCount.setText("(" + content.length() + "/" + MAX_LENGTH + ")");
        }
    }
}
