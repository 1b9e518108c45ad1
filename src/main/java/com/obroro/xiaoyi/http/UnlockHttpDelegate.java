/*
 * Variant of DefaultHttpUIDelegate for the unlock request. A no-network failure (status -1) sends
 * a CHECK_LOCK message to the supplied handler instead of showing a toast, while server and client
 * errors still toast.
 */
package com.obroro.xiaoyi.http;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.controller.lock.LockingActivity;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.util.Refer;

public class UnlockHttpDelegate extends DefaultHttpUIDelegate {
	private static final long RECHECK = 2*1000L;
	private int times = 0;
	private Handler handler=null;
	private String lock_number;
	
	public UnlockHttpDelegate(Context context, Refer<Toast> toast,Handler handler,String lock_number) {
		super(context, toast);
		this.handler=handler;
		this.lock_number=lock_number;
		
	}

	@Override
	public void end(HttpResponse response) {
		if (!response.isSuccessful()) {
			if (response.getStatusCode() == -1) {
				// The message carries lock_number as its obj, so the handler's owner receives the
				// lock to check.
				handler.obtainMessage(LockingActivity.CHECK_LOCK, lock_number).sendToTarget();
			} else if (response.getStatusCode() >= 500) {
				toastText(R.string.error_service);
			}else {
				toastText(R.string.error_client);
			}
		} 
	}
	

	
	
}
