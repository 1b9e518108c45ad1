/*
 * Shows the user's credit score. Once the views are bound, it fetches the total credit, the
 * evaluation time and the latest change. On success it reveals the credit layout and writes the
 * new total into the cached user_info object, so later reads of that entry see it. The buttons
 * open the credit history, the same history with a tag extra, or a page with the credit rules.
 */
package com.obroro.xiaoyi.controller.my;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.MyCreditModel;
import com.obroro.xiaoyi.model.UserInfoModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_credit)
public class CreditActivity extends BaseBackActivity {

    @ViewById(R.id.tv_total_score)
    TextView mTvTotal;
    @ViewById(R.id.tv_assess_time)
    TextView mTvTime;
    @ViewById(R.id.tv_score)
    TextView mTvScore;
    @ViewById(R.id.layout_credit)
    LinearLayout mLayCredit;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        apiHelper.myCredit(userId, getHttpUIDelegate(), "加载中", new ApiCallback<MyCreditModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyCreditModel model) {
                super.onApiCallback(response, model);
                if (response.isSuccessful() && model.code.equals(Config.API_CODE_OK)) {
                    // The layout is made visible only after a successful response with
                    // API_CODE_OK, so a failed load leaves it as the layout defines it.
                    mLayCredit.setVisibility(View.VISIBLE);
                    mTvTotal.setText(model.getData().getR1_TotalCredit());
                    mTvTime.setText(model.getData().getR2_EvaluateTime());
                    mTvScore.setText(model.getData().getR3_CreditChange());
                    ACache cache = ACache.get(CreditActivity.this);
                    // The cached object is updated only if one exists. The total arrives as a
                    // string and must be numeric, or Integer.parseInt throws NumberFormatException
                    // inside the callback.
                    UserInfoModel.Data data = (UserInfoModel.Data) cache.getAsObject("user_info");
                    if (data != null) {
                        data.setR4_Credit(Integer.parseInt(model.getData().getR1_TotalCredit()));
                        cache.put("user_info", data);
                    }
                }
            }
        });
    }

    @Override
    @Click({R.id.btn_credit_history, R.id.tv_negative_record, R.id.tv_credit_rule_statment})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_credit_history:
                startActivity(new Intent(this, CreditHistoryActivity_.class));
                break;
            case R.id.tv_negative_record:
                // Differs from the history button only by the tag extra.
                startActivity(new Intent(this, CreditHistoryActivity_.class).putExtra("tag", "neagtive"));
                break;
            case R.id.tv_credit_rule_statment:
                Intent intent = new Intent(this, UserGuideActivity_.class);
                // The page address is built by appending Config.CREDIT_STATEMENT as the file
                // parameter, and the title comes from the credit_statement string.
                intent.putExtra("url", "http://notice.example/index.php?s=/home/Notice/index.html&file=" + Config.CREDIT_STATEMENT);
                intent.putExtra("title", getText(R.string.credit_statement));
                startActivity(intent);
                break;
        }
    }
}
