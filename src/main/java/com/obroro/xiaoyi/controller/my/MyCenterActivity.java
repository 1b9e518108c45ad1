/*
 * Builds the personal centre screen, which shows the signed-in user's nickname, photo,
 * getR5_Riding and getR3_Save values and a status line, and sends taps to other screens. On each
 * resume showView reads the stored access token. It fills the views from the ACache entry
 * "user_info" when that entry exists, and otherwise calls loadUser and getUserStatus, whose
 * callbacks write their results back into the cache. The fields status and refundType are shared
 * by setStatusImg and the photo click handler, and come from the cache keys "0" and "refund_type"
 * or from the status request. Bus events received between onCreate and onDestroy reload data after
 * login or clear the session fields after logout, and scrolling fades the title bar in.
 */
package com.obroro.xiaoyi.controller.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.common.ObservableScrollView;
import com.obroro.xiaoyi.controller.callcenter.UserServiceActivity_;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.controller.wallet.MyWalletActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.ApiHttpCallbackWarpper;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.LoginModel;
import com.obroro.xiaoyi.model.UserInfoModel;
import com.obroro.xiaoyi.model.UserStatusModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.EventUtil;
import com.obroro.xiaoyi.util.ImageLoaderManager;
import com.obroro.xiaoyi.util.StatusUtil;
import com.obroro.xiaoyi.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_mycenter)
public class MyCenterActivity extends BaseBackActivity implements ObservableScrollView.OnScrollChangedListener {

    @ViewById(R.id.sv_my_center)
    ObservableScrollView mSvCenter;
    @ViewById(R.id.layout_my_title)
    RelativeLayout mLayoutTitle;
    @ViewById(R.id.layout_my_bg)
    RelativeLayout mLayoutmy;
    @ViewById(R.id.layout_item)
    LinearLayout mLayItem;
    @ViewById(R.id.layout_total_route)
    LinearLayout mLayTotal;
    @ViewById(R.id.layout_save)
    LinearLayout mLaySave;
    @ViewById(R.id.layout_nickname)
    LinearLayout mLayNickName;
    @ViewById(R.id.btn_login)
    Button mBtnlogin;

    @ViewById(R.id.iv_photo)
    CircleImageView mIvPhoto;
    @ViewById(R.id.tv_ride)
    TextView mTvRide;
    @ViewById(R.id.tv_save)
    TextView mTvSave;
    TextView mTvNickName = null;
    TextView mTvStatus = null;
    UserInfoModel.Data userData = null;
    private ACache mACache;
    boolean noDepositNeeded = false;
    private String status;
    private String refundType;

    /**
     * Runs while the activity is created, before onResume, so the views and mACache are ready when
     * showView first uses them. The title background starts fully transparent. mutate keeps the
     * alpha change from reaching other views that share the same drawable state.
     */
    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, getResources().getColor(R.color.center_status_bar), false);
        mACache = ACache.get(this);
        mSvCenter.setOnScrollListener(this);
        mLayoutTitle.getBackground().mutate().setAlpha(0);

        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvNickName = (TextView) findViewById(R.id.tv_nickname);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered for the whole life of the activity, so login events are handled even
        // while another screen covers it. onDestroy drops the registration.
        EventUtil.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, so logging in or out elsewhere shows up here
        // without recreating the activity.
        showView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtil.unregister(this);
    }

    private void showView() {
        // Login is judged only by a non-empty token, and checkLogin also refreshes userId, which
        // the requests below use.
        if (checkLogin()) {
            mLayNickName.setVisibility(View.VISIBLE);
            mBtnlogin.setVisibility(View.GONE);
            String phone = userPreferences.mobileNo().get();
            userData = (UserInfoModel.Data) mACache.getAsObject("user_info");
            if (userData != null) {
                String nickname = userData.getR1_User().getNickname();
                mTvNickName.setText(TextUtils.isEmpty(nickname) ? StringUtils.getBarrierPhone(phone) : nickname);

                //设置头像
                String url = userData.getR1_User().getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    String newUrl = url.replaceAll("\\/", "/");
                    ImageLoaderManager.setLoadPhoto(newUrl, mIvPhoto);
                }

                //设置里程
                mTvRide.setText(String.valueOf(userData.getR5_Riding()));
                mTvSave.setText(String.valueOf(userData.getR3_Save()));

                status = mACache.getAsString("0");
                refundType = mACache.getAsString("refund_type");
                // Status and refund type are reused from the cache only when both are non-empty.
                // If either is missing, the status is fetched again, so the status line is never
                // drawn from half a pair.
                if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(refundType)) {
                    setStatusImg(userData.getR4_Credit());
                } else {
                    getUserStatus(userId);
                }
            } else {
                // Without cached user data, the masked phone number stands in for the nickname
                // until loadUser replies. Both requests start together and their replies may
                // arrive in either order.
                mIvPhoto.setImageResource(R.drawable.headphoto);
                mTvNickName.setText(StringUtils.getBarrierPhone(phone));
                loadUser(userId);
                getUserStatus(userId);
            }
        } else {
            mLayNickName.setVisibility(View.GONE);
            mBtnlogin.setVisibility(View.VISIBLE);
            mIvPhoto.setImageResource(R.drawable.headphoto);
            // Clearing status makes a photo tap open the login screen, and keeps a previous user's
            // status from steering that tap.
            status = null;
        }
    }

    /**
     * Rewrites the status text from status and refundType, then appends the credit value. For
     * example, status "1", refund type "2" and credit 95 give the autherized string followed by
     * "95". When either field is null, the text is left as it was.
     */
    private void setStatusImg(int r4_credit) {
        if (status != null && refundType != null) {
            if (status.equals("3")) {
                mTvStatus.setText(getString(R.string.autherized));
            } else if (status.equals("1")) {
                if ("3".equals(refundType) || "2".equals(refundType)) {
                    mTvStatus.setText(getString(R.string.autherized));
                } else {
                    mTvStatus.setText(getString(R.string.un_autherized));
                }
            } else {
                mTvStatus.setText(getString(R.string.un_autherized));
            }
            mTvStatus.append(String.valueOf(r4_credit));
        }
    }

    /**
     * Handles a LoginModel.Data posted on the bus. It uses the user id carried in the event rather
     * than the userId field, which stays as it was until checkLogin runs again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserInfo(LoginModel.Data login) {
        loadUser(login.getR1_UserId());
        getUserStatus(login.getR1_UserId());
    }

    private void loadUser(String userId) {
        if (TextUtils.isEmpty(userId)) return;

        // The callback uses a local userData that shadows the field, so only the cache entry is
        // updated here, not the field. getUserStatus reads the credit back from that cache.
        apiHelper.getUserInfo(userId, getHttpUIDelegate(), "", new ApiCallback<UserInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserInfoModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data == null) return;
                    if (data.code.equals(Config.API_CODE_OK)) {
                        String phone = userPreferences.mobileNo().get();
                        UserInfoModel.Data userData = data.getData();
                        if (userData != null) {
                            String nickname = userData.getR1_User().getNickname();
                            mTvNickName.setText(TextUtils.isEmpty(nickname) ? StringUtils.getBarrierPhone(phone) : nickname);
                            //设置头像
                            String url = userData.getR1_User().getImageUrl();
                            if (!TextUtils.isEmpty(url)) {
                                String newUrl = url.replaceAll("\\/", "/");
                                ImageLoaderManager.setLoadPhoto(newUrl, mIvPhoto);
                            }
                            //设置里程
                            mTvRide.setText(String.valueOf(userData.getR5_Riding()));
                            mTvSave.setText(String.valueOf(userData.getR3_Save()));

                            // If status is already set, this redraws the status line with the
                            // fresh credit. If not, nothing is drawn here, and getUserStatus draws
                            // it later from the data cached just below. Either reply order ends
                            // with the fetched credit shown.
                            setStatusImg(userData.getR4_Credit());
                        }
                        // Storing the reply under "user_info" lets later resumes fill the screen
                        // from the cache without a user request.
                        mACache.put("user_info", userData);
                    }
                }
            }
        });
    }

    @Click({R.id.layout_my_wallet, R.id.layout_my_route, R.id.layout_my_msg, R.id.layout_invitation, R.id.layout_guide, R.id.iv_setting, R.id.btn_login, R.id.btn_credit, R.id.iv_photo, R.id.layout_handbook, R.id.layout_about})
    void Click(View v) {
        switch (v.getId()) {
            case R.id.btn_login:   //未登录
                startActivity(new Intent(this, LoginActivity_.class));
                break;
            case R.id.btn_credit:  //信用评分
                startActivity(new Intent(this, CreditActivity_.class));
                break;
            case R.id.iv_setting:  //设置
                startActivity(new Intent(this, SettingActiviy_.class));
                break;
            case R.id.layout_guide:  //服务中心
                startActivity(new Intent(this, UserServiceActivity_.class));
                break;
            case R.id.layout_handbook:  //用户指南
                startActivity(new Intent(this, HandbookActivity_.class));
                break;
            case R.id.layout_about:  //关于我们
                startActivity(new Intent(this, AboutCamelActivity_.class));
                break;
            case R.id.layout_invitation:  //邀请有礼
                startActivity(new Intent(this, InviteFriendActivity_.class));
                break;
            case R.id.layout_my_msg:  //我的消息
                startActivity(new Intent(this, MyMsgActivity_.class));
                break;
            case R.id.layout_my_route:  //我的行程
                startActivity(new Intent(this, MyRouteActivity_.class));
                break;
            case R.id.layout_my_wallet:  //我的钱包
                Intent goWallet = new Intent(this, MyWalletActivity_.class);
                // The wallet screen gets the user id only when one is known; otherwise the extra
                // is left out.
                if (!TextUtils.isEmpty(userId))
                    goWallet.putExtra("user_id", userId);
                startActivity(goWallet);
                break;
            case R.id.iv_photo:
                // A null status means the user is logged out or the status has not been loaded
                // yet, and both cases open the login screen.
                if (status == null) {
                    startActivity(new Intent(this, LoginActivity_.class));
                    return;
                }
                // For status "1", refund types "2" and "3" open personal data, except that type
                // "3" with noDepositNeeded opens identity verification. Type "1" also opens
                // verification, and any other refund type, or any other status, does nothing.
                switch (status) {
                    case "1":
                        if ("2".equals(refundType) || "3".equals(refundType)) {
                            if (noDepositNeeded && "3".equals(refundType)) {
                                goToIdentify();
                            } else {
                                startActivity(new Intent(this, PersonalDataActivity_.class));
                            }
                        } else if ("1".equals(refundType)) {
                            goToIdentify();
                        }
                        break;
                    case "2":  //跳转到实名认证界面
                        goToIdentify();
                        break;
                    case "3":  //审核通过
                        startActivity(new Intent(this, PersonalDataActivity_.class));
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    void goToIdentify() {
        startActivity(new Intent(this, IdentityVerifyActivity_.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveInfo(Object info) {
        if (ApiHttpCallbackWarpper.LOG_OUT_PARAM.equals(info)) {
            userId = null;
            token = null;
        }
    }

    private void getUserStatus(String userId) {
        if (TextUtils.isEmpty(userId)) return;

        apiHelper.getUserStatus(userId, getHttpUIDelegate(), "", new ApiCallback<UserStatusModel>() {
            @Override
            public void onApiCallback(HttpResponse response, UserStatusModel data, boolean destroy) {
                super.onApiCallback(response, data, destroy);
                if (response.isSuccessful()) {
                    if (data == null) return;
                    if (data.code.equals(Config.API_CODE_OK)) {
                        // The fields and the cache are updated together, so the next resume can
                        // skip this request when both values are non-empty.
                        status = data.getData().getR1_Status();
                        refundType = data.getData().getR2_RefundType();
                        mACache.put("refund_type", refundType);
                        mACache.put("0", status);
                        // The credit comes from whatever loadUser last cached. With no cached user
                        // data, the status line shows 0 as the credit.
                        MyCenterActivity.this.userData = (UserInfoModel.Data) mACache.getAsObject("user_info");
                        setStatusImg(MyCenterActivity.this.userData == null ? 0 : MyCenterActivity.this.userData.getR4_Credit());
                    }
                }
            }
        });
    }

    @Override
    public boolean checkLogin() {
        token = userPreferences.accessToken().get();
        userId = userPreferences.userId().get();
        // Only the token decides login. userId can be empty even when this returns true, and then
        // loadUser and getUserStatus return without sending a request.
        return !TextUtils.isEmpty(token);
    }

    //监听滑动的距离
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Heights are 0 before layout, so the fade starts only once the title has been measured.
        if (mLayoutTitle.getHeight() > 0) {
            int lHeight = mLayoutTitle.getHeight();
            int photoHeight = mIvPhoto.getHeight();
            // The fade distance h is the photo height minus the title height. With a 200 px photo
            // and an 80 px title, h is 120: y = 60 gives alpha 127, and y = 120 or more gives 255.
            // If h is 0 or less, any y of 0 or more takes the first branch, so the division below
            // is never reached with h = 0.
            int h = photoHeight - lHeight;
            Log.i("Debug", "h " + h + "   y:" + y + "   oldy:" + oldy);
            if (y >= h) {
                mLayoutTitle.getBackground().mutate().setAlpha(255);
            } else if (y >= 0) {
                int progress = (int) ((new Float(y) / new Float(h)) * 255);
                mLayoutTitle.getBackground().mutate().setAlpha(progress);
            }
        }
    }
}
