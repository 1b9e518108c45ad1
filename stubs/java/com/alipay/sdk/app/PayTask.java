// Stand-in for the Alipay SDK's payment task (billing): answers unpaid, always.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * No payment can be made here: every payment ends as the user's cancel, resultStatus 6001, and the order
 * stays unpaid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** The keys of the answer: resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
