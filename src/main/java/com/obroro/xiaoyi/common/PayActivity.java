package com.obroro.xiaoyi.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.obroro.xiaoyi.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Base of the screens that pay an order created by the server. An Alipay result comes back
 * through aliPaySuccess or aliPayFailed; a WeChat result goes to WXPayEntryActivity.
 */
public abstract class PayActivity extends BaseBackActivity {

    /**
     * Hands the signed order string to Alipay. payV2 blocks until the user is done, so it runs on
     * its own thread; the result is handled on the UI thread. Only status "9000" counts as paid.
     */
    protected void alipay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(PayActivity.this).payV2(orderInfo, true);
                final String resultStatus = result.get("resultStatus");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(resultStatus)) {
                            aliPaySuccess();
                        } else {
                            aliPayFailed(resultStatus);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * orderInfo is the JSON object of the WeChat pay parameters the server signed: appid,
     * partnerid, prepayid, package, noncestr, timestamp, sign.
     */
    protected void wxpay(String orderInfo) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id));
        if (!api.isWXAppInstalled()) {
            toast("请先安装微信");
            return;
        }
        api.registerApp(getString(R.string.weixin_app_id));
        JSONObject json = JSON.parseObject(orderInfo);
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");
        if (!api.sendReq(req)) {
            toast("支付失败");
        }
    }

    protected void aliPaySuccess() {
    }

    protected void aliPayFailed(String resultStatus) {
    }
}
