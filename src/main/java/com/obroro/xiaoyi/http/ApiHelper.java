/*
 * Wraps the app's server endpoints, one method per endpoint, and tracks each request so it can be
 * cancelled. Every API method fills an HttpRequestParams with numbered keys, then hands it to
 * post, get or cacheApi together with a path, a result model class and the caller's callback.
 * Those three wrap the callback in an ApicancelCallbackWarpper, start the request through Http,
 * and pass the returned HttpCancel to attachCancel. attachCancel files the handle either in the
 * untagged list or under the tag set by attachTag. The tag, cancelTag and once settings are
 * instance state read by the next request, so callers chain
 * attachTag(...).cancelTag(...).once(...) before the API call. When a wrapped callback fires it
 * forwards the result and drops its own handle without cancelling it, and cancelAll cancels and
 * forgets every handle still held.
 */
package com.obroro.xiaoyi.http;

import android.content.Context;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.controller.monthCard.model.CardInfoModel;
import com.obroro.xiaoyi.controller.monthCard.model.CardListModel;
import com.obroro.xiaoyi.controller.monthCard.model.CardRecordModel;
import com.obroro.xiaoyi.http.core.HttpCancel;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.interfaces.INeedDeposit;
import com.obroro.xiaoyi.model.AdoptBikeModel;
import com.obroro.xiaoyi.model.AdoptListModel;
import com.obroro.xiaoyi.model.AdoptPriceModel;
import com.obroro.xiaoyi.model.AlipayModel;
import com.obroro.xiaoyi.model.BOderModel;
import com.obroro.xiaoyi.model.BankListModel;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.CheckReserveModel;
import com.obroro.xiaoyi.model.CreateOrderModel;
import com.obroro.xiaoyi.model.CreditHistoryModel;
import com.obroro.xiaoyi.model.EarningsDetailModel;
import com.obroro.xiaoyi.model.ExpenseModel;
import com.obroro.xiaoyi.model.FaultModel;
import com.obroro.xiaoyi.model.GetPicModel;
import com.obroro.xiaoyi.model.INeedDepositModel;
import com.obroro.xiaoyi.model.LastRideModel;
import com.obroro.xiaoyi.model.LockModel;
import com.obroro.xiaoyi.model.LockStatusModel;
import com.obroro.xiaoyi.model.LoginModel;
import com.obroro.xiaoyi.model.MacModel;
import com.obroro.xiaoyi.model.MsgListModel;
import com.obroro.xiaoyi.model.MyCouponModel;
import com.obroro.xiaoyi.model.MyCreditModel;
import com.obroro.xiaoyi.model.MyEarningsModel;
import com.obroro.xiaoyi.model.MyInvitationModel;
import com.obroro.xiaoyi.model.MyRouteModel;
import com.obroro.xiaoyi.model.NearbyBikeModel;
import com.obroro.xiaoyi.model.NeedDepositModel;
import com.obroro.xiaoyi.model.OrderInfoModel;
import com.obroro.xiaoyi.model.PayModel;
import com.obroro.xiaoyi.model.PriceModel;
import com.obroro.xiaoyi.model.QueryBankModel;
import com.obroro.xiaoyi.model.RechargeModel;
import com.obroro.xiaoyi.model.RefundDetailModel;
import com.obroro.xiaoyi.model.ReserveModel;
import com.obroro.xiaoyi.model.RideFinishModel;
import com.obroro.xiaoyi.model.RidingModel;
import com.obroro.xiaoyi.model.RouteDetailModel;
import com.obroro.xiaoyi.model.UserImgModel;
import com.obroro.xiaoyi.model.UserInfoModel;
import com.obroro.xiaoyi.model.UserStatusModel;
import com.obroro.xiaoyi.model.WalletDetailModel;
import com.obroro.xiaoyi.model.WithdrawalsModel;
import com.obroro.xiaoyi.pref.UserPreferences;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Implements INeedDeposit through checkNeedDeposit; the rest are plain public methods. The handle
 * lists are instance fields, so cancelAll on one helper reaches only requests started through that
 * same helper.
 */
public class ApiHelper implements INeedDeposit{

	/**
	 * When true, a tagged request first calls cancel() on every not-yet-cancelled handle already
	 * stored under the same tag, so the newest request under a tag is the only one this step
	 * leaves running. The value stays as last set; no request resets it.
	 */
	boolean cancelTag = true;
	/**
	 * When true, attachCancel sets attachTag back to null after one tagged request, so a tag
	 * covers a single call. When false, the tag stays on every later request until attachTag is
	 * called again. Like cancelTag, no request resets it.
	 */
	boolean once = true;

	private String lotPath = "ApiHelper ";
	/**
	 * Handles of requests started while attachTag was null.
	 */
	ArrayList<HttpCancel> cancels = new ArrayList<HttpCancel>();
	/**
	 * Handles of tagged requests, keyed by tag. Lists emptied by the clearCancel overloads stay in
	 * the map as empty lists; only clearAllcancel removes keys.
	 */
	TreeMap<String, ArrayList<HttpCancel>> cancelMap = new TreeMap<String, ArrayList<HttpCancel>>();


	Context context;
	/**
	 * Parameter object used only by checkNeedDeposit, which creates it on first use and clears it
	 * on later calls; every other API method builds its own.
	 */
	HttpRequestParams params;
	UserPreferences pref;


	/**
	 * The context is handed to every Http call this helper makes and to the UserPreferences built
	 * here.
	 */
	public ApiHelper(Context context){
		this.context = context;
		pref = new UserPreferences(context);
	}

	/**
	 * Runs after Http has returned the handle: it stores the handle in the wrapper, then files it.
	 * A null or already cancelled handle is stored in the wrapper but added to no list. Example
	 * with cancelTag and once both true: attachTag("near") then getNearby files c1 under "near"
	 * and resets the tag. A second getNearby without a new attachTag goes to the untagged list and
	 * leaves c1 alone.
	 */
	private <T> void attachCancel(HttpCancel cancel, ApicancelCallbackWarpper<T> warpper){
		warpper.cancel = cancel;
		if(attachTag == null){
			if(cancel != null && !cancel.isCanceled()){
				cancels.add(cancel);
			}
		}else{
			// Continuing the example: calling attachTag("near") again before the second getNearby
			// makes this step call c1.cancel() if c1 is still live, before the new handle c2 is
			// stored under "near". This runs even when the new handle turns out to be null.
			if(cancelTag){
				ArrayList<HttpCancel> tagged = cancelMap.get(attachTag);
				// The loop runs over a copy, so changes made to the stored list while
				// item.cancel() runs do not disturb the iteration.
				ArrayList<HttpCancel> tmp = tagged == null ? null : (ArrayList<HttpCancel>)tagged.clone();
				if(tmp != null){
					for(HttpCancel item:tmp){
						if(!item.isCanceled()){
							item.cancel();
						}
					}
					tmp.clear();
				}
			}
			// The new handle is filed only after the older ones were cancelled, so a request is
			// never cancelled by its own arrival.
			if(cancel != null && !cancel.isCanceled()){
				ArrayList<HttpCancel> cancelList = cancelMap.get(attachTag);
				if(cancelList == null){
					cancelList = new ArrayList<HttpCancel>();
					cancelMap.put(attachTag, cancelList);
				}
				cancelList.add(cancel);
			}
			// The wrapper captured the tag in makeCancelCallbackWarpper, so clearing the field
			// here does not change which list the wrapper later removes its handle from.
			if(once){
				attachTag = null;	
			}
		}
	}
	
	/**
	 * With iscancel true, each handle not already cancelled gets cancel(); with false, handles are
	 * only forgotten. Either way the untagged list, every tag list and the tag map itself end up
	 * empty.
	 */
	private void clearAllcancel(boolean iscancel){
		for(HttpCancel item:cancels){
			if(iscancel){
				if(!item.isCanceled()){
					item.cancel();
				}
			}
		}
		cancels.clear();

		for(ArrayList<HttpCancel> cancelList:cancelMap.values()){
			for(HttpCancel item:cancelList){
				if(iscancel){
					if(!item.isCanceled()){
						item.cancel();
					}
				}
			}
			cancelList.clear();
		}
		cancelMap.clear();
	}
	
	/**
	 * Finds the handle by reference identity, searching the untagged list first and then each
	 * tag's list. It cancels the handle only when iscancel is true and the handle is still live,
	 * and removes only the first match. Returning right after remove(i) keeps the loop from
	 * indexing past the shortened list, because size was read before the loop. A handle that is
	 * not found leaves everything unchanged.
	 */
	private void clearCancel(HttpCancel cancel,boolean iscancel){
		int size = cancels.size();
		for(int i=0; i<size; i++){
			HttpCancel item = cancels.get(i);
			if(cancel == item){
				if(iscancel){
					if(!item.isCanceled()){
						item.cancel();
					}
				}
				cancels.remove(i);
				return;
			}
		}

		for(ArrayList<HttpCancel> cancelList:cancelMap.values()){
			int cancelListSize = cancelList.size();
			for(int i=0; i<cancelListSize; i++){
				HttpCancel item = cancelList.get(i);
				if(cancel == item){
					if(iscancel){
						if(!item.isCanceled()){
							item.cancel();
						}
					}
					cancelList.remove(i);
					return;
				}	
			}
		}
	}
	
	/**
	 * A null tag selects the untagged list. The selected list is emptied but, for a tag, stays in
	 * the map; an unknown tag does nothing.
	 */
	private void clearCancel(String attachtag, boolean iscancel){
		ArrayList<HttpCancel> cancelList = null;
		if(attachtag == null){
			cancelList = cancels;
		}else{
			cancelList = cancelMap.get(attachtag);
		}
		if(cancelList != null){
			for(HttpCancel item:cancelList){
				if(iscancel){
					if(!item.isCanceled()){
						item.cancel();
					}
				}
			}
			cancelList.clear();
		}
	}
	
	/**
	 * Called by the wrapper when its response arrives. It removes one handle by identity from the
	 * list chosen the same way as above, returning after the first match so the size read before
	 * the loop is never used past it. An unknown tag, or a handle not in that list, leaves
	 * everything as it was.
	 */
	private void clearCancel(String attachtag, HttpCancel cancel, boolean iscancel){
		ArrayList<HttpCancel> cancelList = null;
		if(attachtag == null){
			cancelList = cancels;
		}else{
			cancelList = cancelMap.get(attachtag);
		}
		if(cancelList != null){
			int size = cancelList.size();
			for(int i =0; i<size; i++){
				HttpCancel item = cancelList.get(i);
				if(cancel == item){
					if(iscancel){
						if(!item.isCanceled()){
							item.cancel();
						}
					}
					cancelList.remove(i);
					return;
				}
			}
		}	
	}

	/**
	 * Cancels every outstanding request this helper still tracks, tagged or not, and forgets all
	 * handles. Requests whose callbacks have already run were removed earlier by their wrappers
	 * and are not touched.
	 */
	public void cancelAll(){
		clearAllcancel(true);
	}
	
	/**
	 * The tag argument reaches post as its message argument, not as an attachTag. The wildcard
	 * callback is cast to ApiCallback<NeedDepositModel> and the response is parsed as
	 * NeedDepositModel. A callback declared for another INeedDepositModel type therefore still
	 * receives a NeedDepositModel.
	 */
	@Override
	public void checkNeedDeposit(String uDid,String phoneNumber,String tag,HttpUIDelegate uiDelegate, 
			ApiCallback<? extends INeedDepositModel> callback){
		// Unlike the other API methods this one reuses the params field: the first call creates
		// it, and later calls clear the keys left by the previous call.
		if(params==null)
			params=new HttpRequestParams();
		else
			params.clear();
		// The two puts and the post run under the helper's monitor; creating or clearing params
		// above happens before the lock is taken.
		synchronized(this){
			params.put("p1_UserId", uDid);
			params.put("p2_Mobile", phoneNumber);
			post("/Home/User/checkFreeUser.html",params,uiDelegate,tag, 
					true, NeedDepositModel.class, (ApiCallback<NeedDepositModel>) callback);
		}

	}

	/**
	 * Captures attachTag as it is at this moment. post, get and cacheApi call this before the
	 * request starts and before attachCancel may reset the tag.
	 */
	public <T> ApicancelCallbackWarpper<T> makeCancelCallbackWarpper(ApiCallback<T> callback){
		return new ApicancelCallbackWarpper<T>(callback, attachTag);
	}

	/**
	 * The order matters. The wrapper is built while the tag is still set, then the request is
	 * started, and only then is the handle filed and the tag possibly reset. The wrapper's cancel
	 * field stays null until Http.post has returned.
	 */
	private <T> void post(String url, HttpRequestParams params,
			HttpUIDelegate uiDelegate, String message, 
			boolean isNeedHmac,Class<T> c,  ApiCallback<T> callback) {

		ApicancelCallbackWarpper<T> warpper = makeCancelCallbackWarpper(callback);
		HttpCancel cancel = Http.post(context, url, params, uiDelegate, message, isNeedHmac, c, warpper);
		// When the returned handle is null or already cancelled, no list gains an entry. A once
		// tag is still reset, and with cancelTag on, older requests under the tag are still
		// cancelled.
		attachCancel(cancel, warpper);
	}

	/**
	 * Same three steps as post, but through Http.get.
	 */
	private <T> void get(String url, HttpRequestParams params,
			HttpUIDelegate uiDelegate, String message, 
			boolean isNeedHmac,Class<T> c,  ApiCallback<T> callback) {

		ApicancelCallbackWarpper<T> warpper = makeCancelCallbackWarpper(callback);
		HttpCancel cancel = Http.get(context, url, params, uiDelegate, message, isNeedHmac, c, warpper);
		attachCancel(cancel, warpper);
	}

	/**
	 * Same three steps as post. The post flag and the caching arguments (needCache, async,
	 * onlyKey, expires) are forwarded to Http.cacheApi unchanged.
	 */
	private <T> void cacheApi(boolean post, String url,
			HttpRequestParams params, HttpUIDelegate uiDelegate, 
			String message,boolean isNeedHmac, 
			boolean needCache, boolean async, 
			String onlyKey, Class<T>  c, long expires, ApiCallback<T> callback){

		ApicancelCallbackWarpper<T> warpper = makeCancelCallbackWarpper(callback);
		HttpCancel cancel = Http.cacheApi(context, post, url, params, uiDelegate, 
				message, isNeedHmac, needCache, async, onlyKey, c, expires, warpper);
		attachCancel(cancel, warpper);
	}



	/**
	 * Sits between Http and the caller's callback so that every finished request removes its own
	 * handle from the helper's lists. It keeps the tag it was created under, which may differ from
	 * the helper's current tag by the time the response arrives.
	 */
	private class ApicancelCallbackWarpper<T> extends ApiCallback<T>{

		/**
		 * May be null; the response is then not delivered anywhere, but the handle is still
		 * removed.
		 */
		ApiCallback<T> callback;
		String attachTag;
		/**
		 * Filled in by attachCancel after the request has started. While it is null, clearcancel
		 * matches no stored handle.
		 */
		HttpCancel cancel;

		public ApicancelCallbackWarpper(ApiCallback<T> callback,String attachTag){
			this.callback = callback;
			this.attachTag = attachTag;
		}

		/**
		 * Forwards first and removes afterwards, so the caller's callback runs while the handle is
		 * still listed.
		 */
		@Override
		public void onApiCallback(HttpResponse response, T data, boolean isDestroy) {
			if(callback != null){
				callback.onApiCallback(response, data, isDestroy);
			}
			clearcancel();
		}

		@Override
		public void onApiCallback(HttpResponse response, T data) {
			// The two-argument form is forwarded as the three-argument one with isDestroy false.
			if(callback != null){
				callback.onApiCallback(response, data, false);
			}
			clearcancel();
		}

		/**
		 * Passes false, so a finished request's handle is only removed from its list, never
		 * cancelled.
		 */
		public void clearcancel(){
			clearCancel(attachTag, cancel, false);
		}
	}


	/**
	 * 绑定Tag
	 * @param attachTag
	 * @return
	 */
	public ApiHelper attachTag(String attachTag){
		// Only sets the field. The tag takes effect at the next post, get or cacheApi call and,
		// with once true, only for that call. Returning this lets the call chain straight into an
		// API method.
		this.attachTag = attachTag;
		return this;
	}

	/**
	 * 执行下一次请求，时，开始是否关闭以解决绑定Tag请求
	 * @param cancelTag
	 * @return
	 */
	public ApiHelper cancelTag(boolean cancelTag){
		// Read in attachCancel only when a tagged request is filed; untagged requests ignore it.
		this.cancelTag = cancelTag;
		return this;
	}

	/**
	 * 执行下一次请求，是否一次性执行(清除Tag)
	 * @param once
	 * @return
	 */
	public ApiHelper once(boolean once){
		// With false the tag stays set, so each following request is filed under it. With
		// cancelTag also on, each such request cancels the one before it.
		this.once = once;
		return this;
	}

	// <-- below this line, all class is api

	String attachTag;

	/**
	 * <p>url: /home/login/sendCode.html</p>
	 */
	public void sendCode(String phone, String time, String random,
			HttpUIDelegate uiDelegate, String message,ApiCallback<BaseDTOModel> callback){

		// Keys carry a numbered prefix (p1_, p2_, ...) that is part of the parameter name the
		// server receives.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_Phone", phone);
		params.put("p2_Time", time);
		params.put("p3_Random", random);

		// isNeedHmac is false for this call, as it is for Login, getAliPay and getCardList. Nearly
		// every other call passes true.
		post("/home/login/sendCode.html", params, uiDelegate, message, false, BaseDTOModel.class,callback);
	}


	public void Login(String phone, String verificationCode,
			String appVersion, String deviceName, int source, String sdkVirsion,HttpUIDelegate uiDelegate, String message,ApiCallback<LoginModel> callback){

		// Sent without HMAC, like sendCode. source goes out as an int and the remaining values as
		// strings.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_Phone", phone);
		params.put("p2_VerificationCode", verificationCode);
		params.put("p3_AppVersion", appVersion);
		params.put("p4_DeviceName", deviceName);	
		params.put("p5_Source", source);
		params.put("p6_SDKVersion", sdkVirsion);

		post("/home/login/login.html", params, uiDelegate, message, false, LoginModel.class,callback);
	}

	public void LogOut(String userId,HttpUIDelegate uiDelegate, 
			String tag, ApiCallback<BaseDTOModel> callback){

		// The tag argument fills the message slot of post, as message does elsewhere; it does not
		// tag the request for cancellation.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);

		post("/home/login/logout.html", params, uiDelegate, tag, true, BaseDTOModel.class,callback);
	}

	/**
	 * 缴纳押金
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void payAlipay(String userId, String payType,HttpUIDelegate uiDelegate, 
			String message, ApiCallback<AlipayModel> callback){
		// payType is sent under the key p2_Status.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Status", payType);

		post("/home/login/foregift.html", params, uiDelegate, message, true, AlipayModel.class,callback);
	}

	/**
	 * 身份证校验
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getIdVerify(String userId, String name, String idcard, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<AlipayModel> callback){
		// The ID check is parsed into AlipayModel, the same result class that payAlipay and
		// getAliPay use.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_RealName", name);
		params.put("p3_IdCard", idcard);
	
		post("/home/login/checkID.html", params, uiDelegate, message, true, AlipayModel.class,callback);
	}


	/**
	 * 个人中心
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getUserInfo(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<UserInfoModel> callback){

		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);

		post("/home/User/getUserInfo.html", params, uiDelegate, message, true, UserInfoModel.class,callback);
	}

	/**
	 * 我的行程
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getMyRoute(String userId, int lastId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<MyRouteModel> callback){

		// lastId is sent as the page index p2_PageIndex.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_PageIndex", lastId);

		post("/home/User/getStroke.html", params, uiDelegate, message, true, MyRouteModel.class,callback);
	}

	/**
	 * 路径详情
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getRouteDetail(String userId, String routeId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<RouteDetailModel> callback){

		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_RouteId", routeId);

		post("/home/User/strokeInfo.html", params, uiDelegate, message, true, RouteDetailModel.class,callback);
	}

	/**
	 * 充值
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getAliPay(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<AlipayModel> callback){

		// Sent without HMAC.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);

		post("/home/Alipay/test.html", params, uiDelegate, message, false, AlipayModel.class,callback);
	}

	/**
	 * 扫码开锁
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void unlocking(String userId, String url, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<LockModel> callback){

		// The url argument goes out under p2_Url; getBlueToothPermision sends its serial number
		// under the same key.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Url", url);

		post("/home/Lock/openLock.html", params, uiDelegate, message, true, LockModel.class,callback);
	}
	
	/**
	 * 检测单车锁的状态
	 * @param userId
	 * @param bicycleNum
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void checkLock(String userId, String bicycleNum,HttpUIDelegate uiDelegate, 
			String message, ApiCallback<LockStatusModel> callback){
		// bicycleNum is sent as p2_Denumber, while most other bike calls use a BikeNo key.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Denumber", bicycleNum);
		post("/home/Lock/checkLock.html", params, uiDelegate, message, true, LockStatusModel.class,callback);
	}
	
   /**
    * 申请退款
    * @param uiDelegate
    * @param message
    * @param callback
    */
	public void refund(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<BaseDTOModel> callback){

		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);

		post("/home/User/refund.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}
	
	/**
	 * 骑行中信息
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getRiding(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<RidingModel> callback){

		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);

		post("/home/Lock/ridingInfo.html", params, uiDelegate, message, true, RidingModel.class,callback);
	}
	
	/**
	 * 上报车辆定位
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void sendRidingLocation(String userId, String noNumber, double lat, double lng, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<BaseDTOModel> callback){
		
		// Longitude is put before latitude here (p3_Lng, p4_Lat), the reverse of the Java
		// parameter order and of getNearby's key order.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_BikeNo", noNumber);
		params.put("p3_Lng", lng);
		params.put("p4_Lat", lat);

		post("/home/Lock/geoLocation.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}

	/**
	 * 获取附近车
	 * @param userId
	 * @param lat
	 * @param lng
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getNearby(String userId, double lat, double lng, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<NearbyBikeModel> callback){
		// Latitude is p2 and longitude p3 here, with full key names, unlike sendRidingLocation.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Latitude", lat);
		params.put("p3_Longitude", lng);

		post("/home/Lock/nearbyBike.html", params, uiDelegate, message, true, NearbyBikeModel.class,callback);
	}
	
	/**
	 * 上传头像
	 * @param userId
	 * @param imgFile
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void updateImg(String userId, String imgFile, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<UserImgModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_UploadFile", imgFile);
		post("/home/User/updateUserImg.html", params, uiDelegate, message, true, UserImgModel.class,callback);
	}
	
	/**
	 * 停车结算
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void rideFinish(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<RideFinishModel> callback){

		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);

		post("/home/Lock/feeSettlement.html", params, uiDelegate, message, true, RideFinishModel.class,callback);
	}
	
	/**
	 * 生成充值订单
	 * @param userId
	 * @param amount
	 * @param moneytype
	 * @param payType
	 * @param couponId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void createOrder(String userId, String amount, int moneytype, String payType,
			String couponId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<CreateOrderModel> callback){
		// Java picks this overload when the id argument is a String, including null. For example
		// createOrder(uid, "10", 1, "alipay", "5", ...) sends p5_AdoptId=5. Passing the int 5
		// selects the overload below, which sends p7_CardId=5 instead. Both post to the same path.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Money", amount);
		params.put("p3_MoneyType", moneytype);
		params.put("p4_MoneyWay", payType);
		params.put("p5_AdoptId", couponId);
		post("/home/Order/addOrder.html", params, uiDelegate, message, true, CreateOrderModel.class,callback);
	}
	
	/**
	 * 获取月卡详情
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getCardInfo(String userId, HttpUIDelegate uiDelegate, String message, 
			ApiCallback<CardInfoModel> callback){
		// The path comes from Config.GET_CARD_INFO rather than a literal.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post(Config.GET_CARD_INFO, params, uiDelegate, message, true, CardInfoModel.class, callback);
	}
	
	/**
	 * 月卡列表
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getCardList(HttpUIDelegate uiDelegate, String message, ApiCallback<CardListModel> callback){
		// A GET with an empty params object, sent without HMAC; the path comes from Config.
		HttpRequestParams params = new HttpRequestParams();
		get(Config.GET_CARD_LIST, params, uiDelegate, message, false, CardListModel.class, callback);
	}
	
	/**
	 * 月卡订单记录
	 * @param userId
	 * @param pageIndex
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getCardRecord(String userId, String pageIndex, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<CardRecordModel> callback){
		// The page index is a String here, while walletDetail and myCoupon pass an int.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_PageIndex", pageIndex);
		post(Config.GET_CARD_RECORD, params, uiDelegate, message, true, CardRecordModel.class, callback);
	}
	
	
	/**
	 * 生成月卡订单
	 * @param userId
	 * @param amount
	 * @param moneytype
	 * @param payType
	 * @param couponId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void createOrder(String userId, String amount, int moneytype, String payType,
			int couponId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<CreateOrderModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Money", amount);
		params.put("p3_MoneyType", moneytype);
		params.put("p4_MoneyWay", payType);
		// The int id is turned into its decimal string before being put.
		params.put("p7_CardId", String.valueOf(couponId));
		post("/home/Order/addOrder.html", params, uiDelegate, message, true, CreateOrderModel.class,callback);
	}
	
	public void getGift(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/Lock/getGift.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}
	
	/**
	 * 检测订单是否支付成功
	 * @param userId
	 * @param orderId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void checkOrder(String userId, String orderId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<OrderInfoModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_OrderNo", orderId);
		post("/home/Order/checkOrder.html", params, uiDelegate, message, true, OrderInfoModel.class,callback);
	}
	
	/**
	 * 修改昵称
	 * @param userId
	 * @param nickName
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void changeNickname(String userId, String nickName, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Nickname", nickName);
		post("/home/User/updateNickname.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}
	
	
	/**
	 * 获取用户状态
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getUserStatus(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<UserStatusModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/User/getUserStatus.html", params, uiDelegate, message, true, UserStatusModel.class,callback);
	}
	
	/**
	 * 取消退款
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void cancelRefund(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/User/cancelRefund.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}
	
	/**
	 * 获取用户钱包详情
	 * @param userId
	 * @param pageIndex
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void walletDetail(String userId, int pageIndex,HttpUIDelegate uiDelegate, 
			String message, ApiCallback<WalletDetailModel> callback){
		// pageIndex is passed as an int under p2_PageIndex.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_PageIndex", pageIndex);
		post("/home/User/walletDetails.html", params, uiDelegate, message, true, WalletDetailModel.class,callback);
	}
	
	/**
	 * 获取故障信息
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getFaultList(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<FaultModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/User/getFaultRepairCate.html", params, uiDelegate, message, true, FaultModel.class,callback);
	}
	
	/**
	 * 上传故障图片
	 * @param userId
	 * @param imgFile
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void updateRepairImg(String userId, String imgFile, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<UserImgModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_UploadFile", imgFile);
		post("/home/User/updateRepairImg.html", params, uiDelegate, message, true, UserImgModel.class,callback);
	}
	
	
	/**
	 * 提交故障报修
	 * @param userId
	 * @param bcycleNum
	 * @param faultTitle
	 * @param imgUrl
	 * @param faultNote
	 * @param type
	 * @param latitude
	 * @param longitude
	 * @param usingBike
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void faultRepair(String userId, String bcycleNum, String faultTitle, 
			String imgUrl, String faultNote, String type, String latitude, 
			String longitude,String usingBike,
			HttpUIDelegate uiDelegate, String message, ApiCallback<BaseDTOModel> callback){
		// All nine values, the coordinates included, are sent as strings, each under its numbered
		// key.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Basenum", bcycleNum);
		params.put("p3_Repair", faultTitle);
		params.put("p4_ImgUrl", imgUrl);
		params.put("p5_Notes", faultNote);
		params.put("p6_Type", type);
		params.put("p7_Lat", latitude);
		params.put("p8_Lng", longitude);
		params.put("p9_UseType", usingBike);
		post("/home/User/faultRepair.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}
	
	/**
	 * 获取认养价格
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getAdoptionPrice(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<AdoptPriceModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/Adopt/getAdoptionPrice.html", params, uiDelegate, message, true, AdoptPriceModel.class,callback);
	}
	
	/**
	 * 获取已认养车列表
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getAdoptList(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<AdoptListModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/Adopt/adoptBikeList.html", params, uiDelegate, message, true, AdoptListModel.class,callback);
	}
	
	/**
	 * 认养车请求
	 * @param userId
	 * @param amount
	 * @param bicyleNum
	 * @param date
	 * @param moneyType
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void adoptBike(String userId, String amount, String bicyleNum, 
			String date, String moneyType,HttpUIDelegate uiDelegate, 
			String message, ApiCallback<AdoptBikeModel> callback){
		// Values go out under the keys shown, not under the Java names: amount becomes p2_CateId,
		// date becomes p4_Count and moneyType becomes p5_CityId.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_CateId", amount);
		params.put("p3_BikeNo", bicyleNum);
		params.put("p4_Count", date);
		params.put("p5_CityId", moneyType);
		post("/home/Adopt/adoptBike.html", params, uiDelegate, message, true, AdoptBikeModel.class,callback);
	}
	
	/**
	 * 预约车
	 * @param uiDelegate
	 * @param tag
	 * @param callback
	 */
	public void reserveBike(String userId, String denumber,HttpUIDelegate uiDelegate, 
			String tag, ApiCallback<ReserveModel> callback){
		// tag is the message argument, as in LogOut, and does not affect cancellation.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_BikeNo", denumber);
		post("/home/Reservebike/reserveBike.html", params, uiDelegate, tag, true, ReserveModel.class,callback);
	}
	
	/**
	 * 检查当前预约单车情况
	 * @param userId
	 * @param uiDelegate
	 * @param tag
	 * @param callback
	 */
	public void checkReserve(String userId, HttpUIDelegate uiDelegate, 
			String tag, ApiCallback<CheckReserveModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/Reservebike/getReserveInfo.html", params, uiDelegate, tag, true, CheckReserveModel.class,callback);
	}
	
	/**
	 * 取消预约
	 * @param userId
	 * @param uiDelegate
	 * @param tag
	 * @param callback
	 */
	public void cancelBook(String userId,HttpUIDelegate uiDelegate, 
			String tag, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/Reservebike/cancelReserve.html", params, uiDelegate, tag, true, BaseDTOModel.class,callback);
	}
	
	/**
	 * 获取消息
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getMsg(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<MsgListModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/News/getNewsList.html", params, uiDelegate, message, true, MsgListModel.class,callback);
	}
	
	/**
	 * 上次骑行信息
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getLastRide(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<LastRideModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/User/getLastStroke.html", params, uiDelegate, message, true, LastRideModel.class,callback);
	}

	/**
	 * 绑定银行卡查询
	 * @param userId
	 * @param cardId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void queryBank(String userId, String cardId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<QueryBankModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_CardNo", cardId);
		post("/home/Profit/getBankType.html", params, uiDelegate, message, true, QueryBankModel.class,callback);
	}
	
	/**
	 * 绑定银行卡
	 * @param userId
	 * @param phone
	 * @param name
	 * @param card
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void bindBankCard(String userId, String phone, String name, String card, 
			HttpUIDelegate uiDelegate, 
			String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Phone", phone);
		params.put("p3_Name", name);
		params.put("p4_CardNo", card);
		post("/home/Profit/addUserBankCard.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}
	
	/**
	 * 获取银行卡列表
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getBankCardList(String userId,HttpUIDelegate uiDelegate, 
			String message, ApiCallback<BankListModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/Profit/getUserBankList.html", params, uiDelegate, message, true, BankListModel.class,callback);
	}
	
	/**
	 * 是否提现
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getWithdrawals(String userId,HttpUIDelegate uiDelegate, 
			String message, ApiCallback<WithdrawalsModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/Profit/getWithdrawals.html", params, uiDelegate, message, true, WithdrawalsModel.class,callback);
	}
	
	/**
	 * 取消提现
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void cancelWithdrawals(String userId,HttpUIDelegate uiDelegate, 
			String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/Profit/cancelWithdrawals.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}

	/**
	 * 提现
	 * @param userId
	 * @param cardNo
	 * @param money
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void withdrawals(String userId, String cardNo, String money, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		// cardNo is sent under p2_CardId and money as a string.
		params.put("p2_CardId", cardNo);
		params.put("p3_Money", money);
		post("/home/Profit/withdrawals.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}
	
	/**
	 * 账户充值（我的收益）
	 * @param userId
	 * @param money
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void recharge(String userId, String money, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		// money is sent as a string, not as a number.
		params.put("p2_Money", money);
		post("/home/Profit/prepaidBalance.html", params, uiDelegate, message, true, BaseDTOModel.class,callback);
	}
	
	
	/**
	 * 我的收益
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void myearnings(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<MyEarningsModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/Profit/myProfit.html", params, uiDelegate, message, true, MyEarningsModel.class,callback);
	}
	
	/**
	 * 我的积分
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void myCredit(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<MyCreditModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/User/myPoints.html", params, uiDelegate, message, true, MyCreditModel.class,callback);
	}
	
	/**
	 * 获取积分记录
	 * @param userId
	 * @param tt
	 * @param pageIndex
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void myCreditHistory(String userId, String tt, int pageIndex, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<CreditHistoryModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		// tt is sent as p2_Type; only the page index is numeric.
		params.put("p2_Type", tt);
		params.put("p3_PageIndex", pageIndex);
		post("/home/User/pointsLog.html", params, uiDelegate, message, true, CreditHistoryModel.class, callback);
	}

	/**
	 * 更换手机 
	 * @param userId
	 * @param phone
	 * @param code
	 * @param checkCode
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void changePhone(String userId, String phone, String code, 
			String checkCode, HttpUIDelegate uiDelegate, String message, 
			ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		// code goes out as p3_IDCard and checkCode as p4_Code.
		params.put("p1_UserId", userId);
		params.put("p2_Mobile", phone);
		params.put("p3_IDCard", code);
		params.put("p4_Code", checkCode);
		post("/home/User/updateMobile.html", params, uiDelegate, message, true, BaseDTOModel.class, callback);
	}
	
	/**
	 * 我的优惠劵
	 * @param userId
	 * @param pageIndex
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void myCoupon(String userId, int pageIndex,HttpUIDelegate uiDelegate, 
			String message, ApiCallback<MyCouponModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_PageIndex", pageIndex);
		post("/home/User/couponList.html", params, uiDelegate, message, true, MyCouponModel.class, callback);
	}
	
	/**
	 * 我的邀请
	 * @param userId
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void myInvitation(String userId, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<MyInvitationModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		post("/home/User/getMyCouponCode.html", params, uiDelegate, message, true, MyInvitationModel.class, callback);
	}
	
	/**
	 * 兑换码
	 * @param userId
	 * @param tt
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void exchangeCoupon(String userId, String tt, HttpUIDelegate uiDelegate, 
			String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		// tt is sent as p2_Invitation.
		params.put("p2_Invitation", tt);
		post("/home/User/exchangeCoupon.html", params, uiDelegate, message, true, BaseDTOModel.class, callback);
	}
	
	/**
	 * 收益明细
	 * @param userId
	 * @param date
	 * @param index
	 * @param pageIndex
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void earningsDetail(String userId, String date, String index, int pageIndex,
			HttpUIDelegate uiDelegate, 
			String message, ApiCallback<EarningsDetailModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		// date and index go out as p2_QueryTime and p3_Type; only pageIndex is numeric.
		params.put("p2_QueryTime", date);
		params.put("p3_Type", index);
		params.put("p4_PageIndex", pageIndex);
		post("/home/Profit/profitList.html", params, uiDelegate, message, true, EarningsDetailModel.class,callback);
	}
	
	/**
	 * 获取广告图
	 */
	public void getPics(HttpUIDelegate uiDelegate, ApiCallback<GetPicModel> callback){
		// Without a uiDelegate the method returns at once: no request is made and the callback is
		// never called.
		if(uiDelegate ==  null)
			return ;
		// A GET with no parameters and an empty message string, but with HMAC requested, unlike
		// getCardList.
		HttpRequestParams params = new HttpRequestParams();
		get("/home/Login/advImg.html", params, uiDelegate, "", true, GetPicModel.class, callback);
	}

	/**
	 * 验证蓝牙开锁权限
	 * @param userId
	 * @param serialNum
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getBlueToothPermision(String userId, String serialNum, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_Url", serialNum);
		post("/home/Lock/checkOpenAuth.html", params, uiDelegate, message, true, BaseDTOModel.class, callback);
	}
	
	/**
	 * 蓝牙mac
	 * @param userId
	 * @param bicyleNum
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getMac(String userId, String bicyleNum, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<MacModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_BikeNo", bicyleNum);
		post("/home/Lock/getBicycleInfo.html", params, uiDelegate, message, true, MacModel.class, callback);
	}
	
	/**
	 * 创建蓝牙订单
	 * @param userId
	 * @param bicyleNum
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void createBluetoothOrder(String userId, String bicyleNum, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<BOderModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_BikeNo", bicyleNum);
		post("/home/Lock/addLog.html", params, uiDelegate, message, true, BOderModel.class, callback);
	}
	
	/**
	 * 更新蓝牙开锁日志
	 * @param userId
	 * @param logId
	 * @param bicyleNum
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void updateBluetoothOrder(String userId, String logId, String bicyleNum, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		// updateBluetoothOrder and finishOrder both send logId as p2_LogId and the bike number as
		// p3_BikeNum.
		params.put("p2_LogId", logId);
		params.put("p3_BikeNum", bicyleNum);
		post("/home/Lock/upLogByOpen.html", params, uiDelegate, message, true, BaseDTOModel.class, callback);
	}
	
	/**
	 * 在蓝牙模式下关锁的时候将骑行中的相关信息上传
	 * @param userId
	 * @param logId
	 * @param bicyleNum
	 * @param lat
	 * @param lng
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void finishOrder(String userId, String logId, String bicyleNum, double lat, double lng, 
			HttpUIDelegate uiDelegate, String message, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		// The puts are not in key-number order; each value still goes out under its own numbered
		// key.
		params.put("p2_LogId", logId);
		params.put("p3_BikeNum", bicyleNum);
		params.put("p1_UserId", userId);
		params.put("p4_Lat", lat);
		params.put("p5_Lng", lng);
		post("/home/Lock/upLogByClose.html", params, uiDelegate, message, true, BaseDTOModel.class, callback);
	}

	/**
	 * 获取充值金额
	 * @param callback
	 */
	public void getRechargeAmounts(HttpUIDelegate uiDelegate, ApiCallback<RechargeModel> callback){
		// Same early return as getPics when uiDelegate is null; the callback is then never called.
		if(uiDelegate ==  null)
			return ;
		HttpRequestParams params = new HttpRequestParams();
		get("/home/User/getReList.html", params, uiDelegate, "", true, RechargeModel.class, callback);
	}

	/**
	 * 获取车的价格与基础时间
	 * @param userId
	 * @param bicycleNum
	 */
	public void getPriceAndBaseTime(String userId, String bicycleNum, HttpUIDelegate uiDelegate, ApiCallback<PriceModel> callback){
		// Any null argument makes the method return without a request, so a null callback never
		// reaches Http. The message sent is an empty string.
		if(userId == null || bicycleNum == null || uiDelegate == null || callback == null)
			return;
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_BikeNo", bicycleNum);
		post("/home/User/getBicyclePrice.html", params, uiDelegate, "", true, PriceModel.class, callback);
	}

	/**
	 * 获取消费明细
	 * @param userId
	 * @param pageNum 页码数
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getExpenseDetail(String userId, int pageNum, HttpUIDelegate uiDelegate, String message, ApiCallback<ExpenseModel> callback){
		// Pages start at 1. A page below 1, or a null userId, uiDelegate or message, returns without a
		// request and without calling the callback. The callback itself is not checked.
		if(userId == null || pageNum < 1 || uiDelegate == null || message == null)
			return;
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_PageIndex", pageNum);
		post("/Home/User/getPayMent.html ", params, uiDelegate, message, true, ExpenseModel.class, callback);
	}

	/**
	 * 获取退款明细
	 * @param userId
	 * @param pageNum 页码数
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getDepositDetail(String userId, int pageNum, HttpUIDelegate uiDelegate, String message, ApiCallback<RefundDetailModel> callback){
		// Example: pageNum 0 fails the pageNum < 1 test and the method returns silently, so the
		// first page a caller can request is 1.
		if(userId == null || pageNum < 1 || uiDelegate == null || message == null)
			return;
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_PageIndex", pageNum);
		post("/Home/User/refundDetails.html", params, uiDelegate, message, true, RefundDetailModel.class, callback);
	}
	
	/**
	 * 获取充值明细
	 * @param userId
	 * @param pageNum 页码数
	 * @param uiDelegate
	 * @param message
	 * @param callback
	 */
	public void getPayDetail(String userId, int pageNum, HttpUIDelegate uiDelegate, String message, ApiCallback<PayModel> callback){
		// Same guard as the other detail lists: page 1 is the lowest accepted, and a null callback
		// is not caught here.
		if(userId == null || pageNum < 1 || uiDelegate == null || message == null)
			return;
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId", userId);
		params.put("p2_PageIndex", pageNum);
		post("/Home/User/rechargeDetails.html", params, uiDelegate, message, true, PayModel.class, callback);
	}
}
