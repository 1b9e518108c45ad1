/*
 * Default UI companion for requests. It shows and hides a progress dialog keyed by message text,
 * turns failed responses into toast messages, and picks the handler on which results are
 * delivered. Toasts go through a shared Refer holder so that one Toast instance is reused.
 */
package com.obroro.xiaoyi.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.obroro.xiaoyi.App;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.common.BaseFragmentActivity;
import com.obroro.xiaoyi.common.BaseHandler;
import com.obroro.xiaoyi.controller.map.CustomAlertDialog;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.util.Refer;

public class DefaultHttpUIDelegate implements HttpUIDelegate {

	Context context;
	Refer<Toast> toast;
	private CustomAlertDialog customAlertDialog;

	ProgressDialog progressDialog;
	String message;
	BaseHandler mHandler;

	public DefaultHttpUIDelegate(Context context, Refer<Toast> toast) {
		this.context = context;
		this.toast = toast;
	}
	public void setToast(Refer<Toast> toast){
		this.toast=toast;
	}
	@Override
	public void showDialog(String message) {
		if(customAlertDialog!=null){
			customAlertDialog.show();
		}
		this.message = message;
	}

	@Override
	public void hideDialog(HttpResponse response, String message) {
		// Only the message that opened the dialog closes it, so a hide carrying a different
		// request message leaves the dialog showing.
		if(customAlertDialog!=null&&this.message!=null&&this.message.equals(message)){
			customAlertDialog.dismiss();
			this.message = null;
		}
	}

	@Override
	public void end(HttpResponse response) {
		// Status -1 is reported as no network, 500 and above as a server error, and any other
		// unsuccessful code, for example 404, as a client error.
		if (!response.isSuccessful()) {
			if (response.getStatusCode() == -1) {
				toastText(R.string.error_not_network);
			} else if (response.getStatusCode() >= 500) {
				toastText(R.string.error_service);
			}else {
				toastText(R.string.error_client);
			}
		}
	}

	public void toastText(@StringRes int message) {
		// Reusing the Toast stored in the holder replaces its text instead of stacking a second
		// toast when errors arrive in quick succession.
		if (toast.obj == null) {
			toast.obj = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.obj.show();
		} else {
			toast.obj.setText(message);
			toast.obj.show();
		}
	}

	@Override
	public BaseHandler getResultHandler() {
		// The handler is resolved once and cached. A BaseActivity or BaseFragmentActivity context
		// supplies its own handler, and any other context, or a null from makeHandler, falls back
		// to the application handler.
		if (mHandler == null) {
			if (context instanceof BaseActivity)
				mHandler = ((BaseActivity) context).makeHandler(BaseHandler.NULL);
			if (mHandler == null && context instanceof BaseFragmentActivity)
				mHandler = ((BaseFragmentActivity) context).makeHandler(BaseHandler.NULL);
			if (mHandler == null) {
				mHandler = App.self().getHandler();
			}
		}
		return mHandler;
	}

}
