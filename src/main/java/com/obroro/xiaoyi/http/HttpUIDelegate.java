/*
 * Callbacks that Http and ApiHttpCallbackWarpper use to show and hide a progress dialog, report
 * the finished response, and supply the result handler.
 */
package com.obroro.xiaoyi.http;

import com.obroro.xiaoyi.common.BaseHandler;
import com.obroro.xiaoyi.http.core.HttpResponse;

public interface HttpUIDelegate {

	public void showDialog(String message);

	public void hideDialog(HttpResponse resp, String message);

	public void end(HttpResponse resp);

	public BaseHandler getResultHandler();
}
