/*
 * Help-centre hub that shows the user's last ride when logged in and routes each help entry to a
 * web page, a bug report or the phone dialer. initUI fetches the last ride and stores its bike
 * number, which the need-help entry needs before it opens BugSubmitActivity_. Most entries go
 * through skipToWeb, which opens the in-app web viewer on a help page chosen by a file name. The
 * phone entry asks for confirmation before opening the dialer.
 */
package com.obroro.xiaoyi.controller.callcenter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.map.MyCustomDialog;
import com.obroro.xiaoyi.controller.my.UserGuideActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.LastRideModel;
import com.obroro.xiaoyi.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_userservice)
public class UserServiceActivity extends BaseBackActivity{

    @ViewById(R.id.layout_last_ride)
    LinearLayout mLayoutLast;
    @ViewById(R.id.tv_bikeno)
    TextView mTvBikeNo;
    @ViewById(R.id.tv_starttime)
    TextView mTvStartTime;

    @ViewById(R.id.tv_endtime)
    TextView mTvEndTime;
    /**
     * Stays null until a last ride is loaded; while it is null, the need-help entry does nothing.
     */
    private String bike_number = null;

    @AfterViews
    void initUI() {

        // Minute precision on a 24-hour clock, shared by the start and end labels.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StatusUtil.setStatus(this, "#FFFFFF", true);
        // With no token no request is made, so the last-ride block keeps its layout state and
        // bike_number stays null.
        if(TextUtils.isEmpty(token)) {
            return;
        }
        apiHelper.getLastRide(userId, getHttpUIDelegate(), "查询中", new ApiCallback<LastRideModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, LastRideModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        if (data.getData() != null) {
                            bike_number = data.getData().getR1_BikeNo();
                            mTvBikeNo.setText(data.getData().getR1_BikeNo());
                            // Times arrive as seconds since the epoch and are multiplied by 1000
                            // into milliseconds for Date, so 1500 becomes 1500000; the long
                            // literal keeps the product in long arithmetic.
                            mTvStartTime.setText(sdf.format(new Date((data.getData().getR2_StartTime()) * 1000l)));
                            mTvEndTime.setText(sdf.format(new Date((data.getData().getR3_EndTime()) * 1000l)));
                            // The last-ride block becomes visible only after a successful load
                            // that carries data.
                            mLayoutLast.setVisibility(View.VISIBLE);
                        } else {
                            // A successful reply with no data means there is no earlier ride to
                            // show.
                            toast("无上次骑行记录");
                        }
                    }
                }
            }
        });
    }

    @Override
    @Click({R.id.layout_refund, R.id.layout_recharge, R.id.layout_attention, R.id.layout_riding,
            R.id.layout_account, R.id.layout_appuse, R.id.layout_others, R.id.layout_phone, R.id.tv_need_help,
            R.id.tv_starttime, R.id.layout_about})
    public void onClick(View v) {
        // The base class sees every click first; ids with no case here, such as the start-time
        // text, get nothing more.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_need_help:
                if (bike_number != null) {
                    Intent intent = new Intent(this, BugSubmitActivity_.class);
                    intent.putExtra("bike_number", bike_number);
                    startActivity(intent);
                }
                break;
            case R.id.layout_account:
                skipToWeb("account_problem", "账户问题");
                break;
            case R.id.layout_appuse:
                skipToWeb("use_problem", "APP使用");
                break;
            case R.id.layout_riding:
                skipToWeb("riding_problem", "骑行问题");
                break;
            case R.id.layout_others:
                skipToWeb("other_problem", "其他问题");
                break;
           case R.id.layout_recharge:
                skipToWeb(Config.recharge, getText(R.string.recharge).toString());
                break;
            case R.id.layout_refund:
                skipToWeb(Config.return_deposite_way, "退还押金");
                break;
            case R.id.layout_about:
                skipToWeb("about_camel", getText(R.string.about_camel).toString());
                break;
            case R.id.layout_phone:
                // Only the confirm button of this dialog opens the dialer; the other button just
                // closes it.
                new MyCustomDialog(this, new String[]{"取消", "确定"}, "联系我们",
                        "确定拨打客服电话: " + getString(R.string.service_phone),
                        new MyCustomDialog.OnCustomDialogListener() {
                            @Override
                            public void back(View v) {
                                if (v.getId() == R.id.btn_confirmd) {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // leaves placing the call to the user.
                                    Intent dial = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + getString(R.string.service_phone));
                                    dial.setData(data);
                                    startActivity(dial);
                                }
                            }
                        }).show();
                break;
            case R.id.layout_attention:
                skipToWeb("hotspot_issues", "热点关注");
                break;
            default:
                break;
        }
    }

    private void skipToWeb(String fileName, String title) {
        // Opens UserGuideActivity_ with the help-page URL, whose file parameter selects the page,
        // and a title for its bar.
        Intent qa = new Intent(this, UserGuideActivity_.class);
        qa.putExtra("url", "http://helpcenter.example/index.php?s=/home/Notice/index.html&file=" + fileName);
        qa.putExtra("title", title);
        startActivity(qa);
    }
}
