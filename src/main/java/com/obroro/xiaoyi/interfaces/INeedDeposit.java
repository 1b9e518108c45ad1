package com.obroro.xiaoyi.interfaces;

import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.model.INeedDepositModel;

/**
 * Asks the server whether a user must pay the deposit.
 */
public interface INeedDeposit {

    void checkNeedDeposit(String uDid, String phoneNumber, String tag, HttpUIDelegate uiDelegate,
                          ApiCallback<? extends INeedDepositModel> callback);
}
