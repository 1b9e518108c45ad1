/*
 * Keeps only the resultStatus entry of a string map; a null map or missing key leaves it null.
 */
package com.obroro.xiaoyi.model;

import java.util.Map;

public class AlipayResultModel {
    String resultStatus;

    public AlipayResultModel(Map<String, String> result) {
        if (result != null) {
            resultStatus = result.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
