/*
 * Adapts an ApiCallback to a jdeferred promise. Each delivered result is wrapped with its response
 * in a DeferredModel and then either resolves or rejects the Deferred. Callers pass either a ready
 * Deferred or a builder that receives a fresh DeferredObject and attaches handlers to it.
 */
package com.obroro.xiaoyi.http;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;

import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

public class DeferredCallback<T extends BaseDTOModel> extends ApiCallback<T> {

    public interface DeferredBuilder<T> {
        public void build(Deferred<DeferredModel<T>, DeferredModel<T>, DeferredModel<T>> deferred);
    };
    public static class DeferredModel<T> {
			public HttpResponse response;
			public T data;
			public DeferredModel(HttpResponse response,T data) {
				this.response = response;
				this.data = data;
			}
    }

    private Deferred<DeferredModel<T>, DeferredModel<T>, DeferredModel<T>> deferred ;

    public DeferredCallback(Deferred<DeferredModel<T>, DeferredModel<T>, DeferredModel<T>> deferred) {
        this.deferred = deferred ;
    }

    public DeferredCallback(DeferredBuilder<T> deferred) {
        this.deferred = new DeferredObject<DeferredCallback.DeferredModel<T>, DeferredCallback.DeferredModel<T>, DeferredCallback.DeferredModel<T>>() ;
        // The builder runs inside the constructor, so done and fail handlers are in place before
        // the request can complete.
        deferred.build(this.deferred) ;
    }

    public void onApiCallback(HttpResponse response , T result , boolean isDestroy) {
        super.onApiCallback(response, result, isDestroy);
    }

    protected void onApiCallback(HttpResponse response , T result) {
        // Resolves only when the response succeeded and the body code equals Config.API_CODE_OK.
        // An unsuccessful response short-circuits to reject without reading result.code. Both
        // outcomes carry the response and the result.
        if (response.isSuccessful()
                && Config.API_CODE_OK.equals(result.code)) {
            deferred.resolve(new DeferredModel<T>(response, result)) ;
        } else {
            deferred.reject(new DeferredModel<T>(response, result)) ;
        }
    };
}
