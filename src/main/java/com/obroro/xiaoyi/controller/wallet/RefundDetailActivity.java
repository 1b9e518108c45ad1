/*
 * Shows the signed-in user's deposit refund records in a pull-to-refresh list and adds a title-bar
 * link to a web page with the refund statement. After the views are injected, initUI adds the link
 * and the row spacing, registers the refresh listener and calls getMsg, which requests the records
 * and passes them to dealList once the response has passed its checks. dealList creates
 * RefundDetailAdapter on the first non-empty result and replaces its rows after that. The adapter
 * can bind three record types, each to its own fields of the row layout, and maps type and payment
 * codes to labels.
 */
package com.obroro.xiaoyi.controller.wallet;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.socialize.utils.DeviceConfig;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.common.recyclerview.VerticalSpaceDecoration;
import com.obroro.xiaoyi.controller.my.UserGuideActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.ExpenseModel;
import com.obroro.xiaoyi.model.PayModel;
import com.obroro.xiaoyi.model.RefundDetailModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.DisplayUtil;
import com.obroro.xiaoyi.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_refund_detail)
public class RefundDetailActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewById(R.id.list_refund)
    RecyclerView mListRefund;

    @ViewById(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;

    private RefundDetailAdapter adapter = null;

    private ACache aCache = null;

    private String TAG = "mTag RefundDetail ";

    @AfterViews
    void initUI() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_title_bar);

        addTextView(layout);

        // Spacing of 15.7dp between rows, converted to pixels for this screen.
        mListRefund.addItemDecoration(new VerticalSpaceDecoration(DisplayUtil.dip2px(this, 15.7f)));

        swipeRefresh.setOnRefreshListener(this);

        aCache = ACache.get(this);

        getMsg();
    }

    /**
     * Builds the link in code and adds it to the existing title bar. It is pinned to the parent's
     * right edge, centred vertically, with a 16dp end margin.
     */
    private void addTextView(RelativeLayout layout) {
        TextView tvSkip = new TextView(this);
        tvSkip.setText(getString(R.string.tag_refund_statement));
        tvSkip.setTextColor(getResources().getColor(R.color.red_package_color));
        tvSkip.setTextSize(15.36f);
        tvSkip.setScaleX(0.97f);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMarginEnd(DisplayUtil.dip2px(this, 16));

        tvSkip.setLayoutParams(params);

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRefundStatement();
            }
        });

        layout.addView(tvSkip);
    }

    /**
     * Config.return_deposite_way picks the page. The link's own text is reused as the page title.
     */
    private void goToRefundStatement() {
        skipToWeb(Config.return_deposite_way, getString(R.string.tag_refund_statement));
    }

    /**
     * 跳转至网页
     * @param webType
     * @param title
     */
    private void skipToWeb(String webType, String title) {
        // The page is chosen by appending webType to the URL's file parameter. The target activity
        // receives the address and the title as the "url" and "title" extras.
        Intent intent = new Intent(this, UserGuideActivity_.class);
        intent.putExtra("url", "http://app.example/index.php?s=/home/Notice/index.html&file=" + webType);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Does nothing for a null or empty list. The layout manager and adapter are set up once, on
     * the first non-empty list; later lists replace the adapter's rows.
     */
    void dealList(List<Object> list) {
        if (list == null || list.size() < 1) {
            return;
        }

        // The layout manager must be set before the adapter, so both are done together on the
        // first list only.
        if (adapter == null) {
            mListRefund.setLayoutManager(new LinearLayoutManager(this));
            adapter = new RefundDetailAdapter(R.layout.refund_item, list);
            mListRefund.setAdapter(adapter);
        } else {
            adapter.setNewData(list);
        }
    }

    @Override
    public void onRefresh() {
        getMsg();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Requests nothing unless both token and userId are set. On the first request apiHelper is
     * created from DeviceConfig.context.
     */
    private void getMsg() {
        if (token == null || userId == null) {
            return;
        }

        if (apiHelper == null) {
            apiHelper = new ApiHelper(DeviceConfig.context);
        }

        apiHelper.getDepositDetail(userId, 1, getHttpUIDelegate(), getString(R.string.getting_refund_detail), new ApiCallback<RefundDetailModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, RefundDetailModel refundDetailModel) {
                // Calls the base callback first, before any early return, so its handling runs on
                // every response.
                super.onApiCallback(httpResponse, refundDetailModel);

                // Stops on a failed HTTP call or an empty body. An API code other than
                // Config.API_CODE_OK shows the server's message instead.
                if (!httpResponse.isSuccessful() || refundDetailModel == null) {
                    return;
                }

                if (!Config.API_CODE_OK.equals(refundDetailModel.code)) {
                    toast(refundDetailModel.codeMsg);
                    return;
                }

                // An empty or null detail list leaves the rows already shown as they are.
                if (refundDetailModel.getData().getR1_DetailList() == null || refundDetailModel.getData().getR1_DetailList().size() <= 0) {
                    return;
                }

                // The beans are copied into a List<Object> because the adapter takes that type,
                // and Java generics do not accept a List of beans in its place.
                List<Object> list = new ArrayList<>(refundDetailModel.getData().getR1_DetailList().size());
                for (RefundDetailModel.Data.R1DetailListBean bean : refundDetailModel.getData().getR1_DetailList()) {
                    list.add(bean);
                }

                dealList(list);
            }
        });
    }

    /**
     * Binds rows by runtime type, so one row layout serves refund, expense and pay records. Items
     * of any other type leave the row unchanged.
     */
    public static class RefundDetailAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

        public RefundDetailAdapter(int layoutResId, List<Object> list) {
            super(layoutResId, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object model) {
            // A null item throws NullPointerException instead of binding an empty row.
            if (model == null) {
                throw new NullPointerException("model is null ");
            }

            if (model instanceof RefundDetailModel.Data.R1DetailListBean) {
                RefundDetailModel.Data.R1DetailListBean bean = (RefundDetailModel.Data.R1DetailListBean) model;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                // getStatement takes (type, payment), the reverse of getPayPathway's order.
                holder.setText(R.id.tv_action,  getStatement(bean.getType(),bean.getPayment()));
                // payTime is a count of seconds since the epoch, held as text. For example
                // "1500000000" becomes 1500000000000 ms before formatting. Text that is not a
                // number throws NumberFormatException.
                holder.setText(R.id.action_time, sdf.format(Long.parseLong(bean.getPayTime())*1000l));

                holder.setText(R.id.tv_refund_value, "¥" + bean.getAmount());

                // getDepositStatus returns a string resource id, not text.
                holder.setText(R.id.action_extra, getDepositStatus(bean.getType()));

            } else if (model instanceof ExpenseModel.Data.R1DetailListBean) {
                ExpenseModel.Data.R1DetailListBean bean = (ExpenseModel.Data.R1DetailListBean) model;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // Each expense row's view is tagged with its logid.
                holder.getConvertView().setTag(bean.getLogid());

                holder.setText(R.id.riding_date, sdf.format(Long.parseLong(bean.getAddtime())*1000l));
                holder.setText(R.id.bike_num, "自行车编号 : " + bean.getBasenum());
                // longtime must parse as an int, or Integer.parseInt throws.
                holder.setText(R.id.riding_time, "骑行时长: " + TimeUtils.parseTime(Integer.parseInt(bean.getLongtime())));
                holder.setText(R.id.riding_cost, "骑行花费: " + bean.getNum() + "元");

            } else if (model instanceof PayModel.Data.R1DetailListBean){

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                PayModel.Data.R1DetailListBean bean= (PayModel.Data.R1DetailListBean) model;
                // Pay rows get the underline background on every bind.
                holder.getView(R.id.refund_item).setBackgroundResource(R.drawable.shape_under_line);
                holder.setText(R.id.tv_action, getPayPathway( bean.getPayment(),bean.getType()));
                holder.setText(R.id.action_time, sdf.format(Long.parseLong(bean.getPayTime())*1000l));
                holder.setText(R.id.tv_refund_value, "¥" + bean.getAmount());
            }
        }

        /**
         * Only type "1" looks at payment to name the recharge channel. Types "5", "9" and "6" have
         * fixed labels. For example, type "1" with payment "3" returns the WeChat APP recharge
         * label. Unknown codes return a fallback label that includes both raw codes. A null type
         * or payment throws NullPointerException in the switch.
         */
        private String getPayPathway(String payment,String type){
            String res=null;
            switch (type){
                case "1":
                    switch (payment){
                        case "0":
                            res="微信充值";
                            break;
                        case "1":
                            res="支付宝充值";
                            break;
                        case "2":
                            res="系统充值";
                            break;
                        case "3":
                            res="微信APP充值";
                            break;
                        default:
                            res="其它充值 type: "+type+" payment: "+payment;
                            break;
                    }
                    break;
                case "5":
                    res="平台充值";
                    break;
                case "9":
                    res="充值赠送";
                    break;
                case "6":
                    res="红包";
                    break;
                default:
                    res="其它充值 type :"+type+" payment : "+payment;
                    break;
            }
            return res;
        }

        /**
         * The text is built in two parts: a prefix and then a channel. Type "3" gives the
         * recharge-from prefix and any other type the refund-to prefix. Then the payment code adds
         * the channel. For example, type "4" with payment "1" yields refund-to plus Alipay.
         * Unknown payment codes add the "other" channel, and a null payment throws
         * NullPointerException.
         */
        private String getStatement(String type, String payment) {
            String res = "";
            if ("3".equals(type)) {
                res += "充值自";
            } else {
                res += "退款至";
            }

            switch (payment) {
                case "0" :
                    res += "微信";
                    break;
                case "1" :
                    res += "支付宝";
                    break;
                case "2" :
                    res += "系统";
                    break;
                case "3" :
                    res += "微信APP";
                    break;
                default:
                    res += "其它";
                    break;
            }
            return res;
        }

        /**
         * Called with the record type. Types "3" and "4" map to the two deposit status strings and
         * any other type to "other", each a string resource id that setText takes.
         */
        private static int getDepositStatus(String type) {
            switch (type) {
                case "3" :
                    return R.string.deposit_status1;
                case "4" :
                    return R.string.deposit_status2;
            }
            return R.string.deposit_status_other;
        }
    }
}
