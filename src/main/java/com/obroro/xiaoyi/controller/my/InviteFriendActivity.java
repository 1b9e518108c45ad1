/*
 * Loads the logged-in user's invitation code and invite count, shows them, and shares a download
 * page that carries the code to WeChat, QQ, WeChat Moments or QZone through UMeng's ShareAction.
 * The invitation field is shared by the fetch callback, the click handler and getWeb. Every share
 * button first checks that the field is non-empty. getWeb builds the shared web page the first
 * time it is called with a code present and returns the same object on later calls. One listener
 * reports the result of every share.
 */
package com.obroro.xiaoyi.controller.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.MyInvitationModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.StatusUtil;

import java.net.URLEncoder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 邀请好友下载
 */
@EActivity(R.layout.actvityt_invite)
public class InviteFriendActivity extends BaseActivity {

    @ViewById(R.id.tv_invitation)
    TextView mTvInvitation;
    @ViewById(R.id.tv_invite_text)
    TextView mTvInviteText;

    private UMWeb web;
    /**
     * Stays null until the fetch succeeds, and share buttons refuse with a toast until then; after
     * getWeb runs it holds the URL-encoded code.
     */
    private String invitation = null;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        ACache.get(this);
        // The code is fetched only when a token exists; getInvitation also returns early when
        // userId is null.
        if (!TextUtils.isEmpty(token)) {
            getInvitation(userId);
        }
    }

    /**
     * 获取邀请码
     */
    private void getInvitation(String userId) {
        if (userId == null) return;
        apiHelper.myInvitation(userId, getHttpUIDelegate(), "加载中", new ApiCallback<MyInvitationModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyInvitationModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        invitation = data.getData().getR1_Invitation();
                        mTvInvitation.setText(data.getData().getR1_Invitation());
                        String inviteNum = data.getData().getSendnum();
                        // The invite line is built from two string resources with the server's
                        // send count placed between them.
                        mTvInviteText.setText(getText(R.string.invite_text_1).toString() + inviteNum + getText(R.string.invite_text_2).toString());
                    }
                }
            }
        });
    }


    @Click({R.id.iv_back, R.id.iv_weixin, R.id.iv_qq, R.id.iv_pengyou, R.id.iv_qq_zone})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Each share case repeats the same guard. The WeChat share is the only one that also
            // attaches the code as text beside the web page.
            case R.id.iv_weixin:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    return;
                }
                UMWeb shareWeb = getWeb();
                if (shareWeb != null)
                    new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(shareWeb).withText(invitation).setCallback(umShareListener).share();
                break;
            case R.id.iv_qq:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    return;
                }
                shareWeb = getWeb();
                if (shareWeb != null)
                    new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withMedia(shareWeb).setCallback(umShareListener).share();
                break;
            case R.id.iv_pengyou:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    return;
                }
                shareWeb = getWeb();
                if (shareWeb != null)
                    new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(shareWeb).setCallback(umShareListener).share();
                break;
            case R.id.iv_qq_zone:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    return;
                }
                shareWeb = getWeb();
                if (shareWeb != null)
                    new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).withMedia(shareWeb).setCallback(umShareListener).share();
                break;
            default:
                break;
        }
    }

    /**
     * Returns null while there is no code. Otherwise it builds the page once, caches it in web,
     * and returns the same object afterwards, so the code is encoded only once.
     */
    public UMWeb getWeb() {
        if (web == null && !TextUtils.isEmpty(invitation)) {
            // The field is overwritten with its encoded form, so later WeChat shares send the
            // encoded code as their text.
            invitation = URLEncoder.encode(invitation);
            web = new UMWeb("http://app.example/index.php?s=/home/Notice/index.html&file=share_download&code=" + invitation);
            web.setTitle("好友邀请");//标题
            web.setThumb(new UMImage(this, R.mipmap.icon));  //缩略图
            web.setDescription("结伴骑行，相约旧识的路。");//描述
        }
        return web;
    }

    /**
     * Shared by all four share targets. It reports success, failure and cancellation with a toast,
     * and does nothing when sharing starts.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            toast("分享失败了");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            toast("分享取消了");
        }
    };
}
