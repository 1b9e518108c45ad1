/*
 * Carries the single noNeedDeposit flag through its getter and setter; it reads false until set.
 */
package com.obroro.xiaoyi.model;

public class NeedDepositModel extends BaseDTOModel implements INeedDepositModel {
    boolean noNeedDeposit;

    public boolean isNoNeedDeposit() {
        return noNeedDeposit;
    }

    public void setNoNeedDeposit(boolean noNeedDeposit) {
        this.noNeedDeposit = noNeedDeposit;
    }
}
