/*
 * Contract with one boolean query, isNoNeedDeposit, for reply types to implement.
 */
package com.obroro.xiaoyi.model;

public interface INeedDepositModel {
    boolean isNoNeedDeposit();
}
