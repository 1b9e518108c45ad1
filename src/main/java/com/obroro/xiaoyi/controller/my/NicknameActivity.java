/*
 * Lets the user edit their nickname and save it to the server. A text watcher shows the clear icon
 * only while the field has text, and the clear icon empties the field. On a successful save the
 * activity updates the cached "user_info" object if one exists. It then returns the new name to
 * its caller as an activity result under "nickname" and finishes. On a failed save the screen
 * stays open without feedback.
 */
package com.obroro.xiaoyi.controller.my;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.UserInfoModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_nickname)
public class NicknameActivity extends BaseBackActivity {

    private ACache mACache;

    @ViewById(R.id.iv_clean)
    ImageView mIvClean;

    @ViewById(R.id.et_nickname)
    EditText mEtNickname;

    @AfterViews
    void initUI() {
        mACache = ACache.get(this);
        StatusUtil.setStatus(this, "#FFFFFF", true);
        // Only afterTextChanged does any work; the other two callbacks are required by TextWatcher
        // and left empty.
        mEtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // The clear icon's visibility follows the field's content after every edit,
                // including edits made in code.
                if (TextUtils.isEmpty(s)) {
                    mIvClean.setVisibility(View.GONE);
                } else {
                    mIvClean.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * One handler serves both the save button and the clear icon, switching on the clicked view's
     * id.
     */
    @Click({R.id.tv_conserve,R.id.iv_clean})
    void Click(View view){
        switch (view.getId()){
            case R.id.tv_conserve:
                // Captured as a final local so the async callback can use the exact text that was
                // submitted, even if the field changes meanwhile.
                final String nickname = mEtNickname.getText().toString();
                // An empty name is rejected locally with a toast, and no request is sent.
                if (TextUtils.isEmpty(nickname)){
                    toast("昵称不能为空");
                    return;
                }
                apiHelper.changeNickname(userId,nickname,getHttpUIDelegate(), "提交中",new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                        super.onApiCallback(response, data);
                        if(response.isSuccessful()){
                            // Only an OK code closes the screen. A non-OK code or a failed HTTP
                            // response leaves the user on the form with no message.
                            if (data.code.equals(Config.API_CODE_OK)){
                                // Updates the cached user object, when there is one, so screens
                                // reading "user_info" see the new name without a refetch.
                                UserInfoModel.Data userInfo = (UserInfoModel.Data) mACache.getAsObject("user_info");
                                if (userInfo != null) {
                                    userInfo.getR1_User().setNickname(nickname);
                                    mACache.put("user_info",userInfo);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("nickname",nickname);
                                // The caller receives RESULT_OK with the name in the "nickname"
                                // extra. PersonalDataActivity reads it to update its label without
                                // refetching.
                                setResult(RESULT_OK,intent);
                                finish();

                            }
                        }
                    }
                });
                break;
            case R.id.iv_clean:
                mEtNickname.setText("");
                // The watcher already hides the icon when the text becomes empty, so this explicit
                // hide just repeats that result.
                mIvClean.setVisibility(View.GONE);
                break;
        }
    }
}
