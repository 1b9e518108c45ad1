package com.obroro.xiaoyi.http.core;

/**
 * Handle returned before the real request exists (Http.cacheApi starts it on a back thread);
 * a cancel made before setWarpper reaches the request as soon as it is set.
 */
public class HttpCannerWrapper implements HttpCancel {

    private HttpCancel warpper;
    private boolean canceled;

    public synchronized void setWarpper(HttpCancel warpper) {
        this.warpper = warpper;
        if (canceled && warpper != null) {
            warpper.cancel();
        }
    }

    @Override
    public synchronized void cancel() {
        canceled = true;
        if (warpper != null) {
            warpper.cancel();
        }
    }

    @Override
    public synchronized boolean isCanceled() {
        return canceled || (warpper != null && warpper.isCanceled());
    }
}
