package com.obroro.xiaoyi.http.core;

/**
 * Handle of a started request: a cancelled request calls back no more.
 */
public interface HttpCancel {

    void cancel();

    boolean isCanceled();
}
