/*
 * Base Activity that sets up an ApiHelper, an ACache, user preferences and EventBus registration
 * in onCreate, and tears them down in onDestroy. The bar title, one reusable Toast and the
 * API-error dialog and toast helpers are shared by all subclasses. Login state is kept in token
 * and userId: it is read from preferences at creation and later updated by EventBus login and
 * logout events. checkLogin uses these fields, and when asked, it schedules a redirect to the
 * login screen on a Handler whose pending callbacks are cleared on destroy.
 */
package com.obroro.xiaoyi.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.DefaultHttpUIDelegate;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.http.UnlockHttpDelegate;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.LoginModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.pref.UserPreferences;
import com.obroro.xiaoyi.util.EventUtil;
import com.obroro.xiaoyi.util.Refer;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends Activity {
    protected TextView tv_title;
    /**
     * The Toast is kept in a holder that is also passed to DefaultHttpUIDelegate, so this
     * activity's toasts and the delegate's toasts can share a single Toast instance.
     */
    protected final Refer<Toast> toast = new Refer<>();

    public ApiHelper apiHelper;
    protected ACache mACache;
    protected UserPreferences userPreferences;
    protected String token;
    protected String userId;
    /**
     * Created on the thread that constructs the activity; it carries the delayed login redirect
     * and is cleared in onDestroy.
     */
    private Handler handler = new Handler();


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any layout that contains R.id.tv_title gets its text filled in automatically; layouts
        // without it are left alone.
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(getBarTitle());
        }

    }

    /**
     * Subclasses override this to change the bar text; setContentView and onTitleChanged both read
     * it.
     */
    protected CharSequence getBarTitle(){
        return getTitle();
    }

    /**
     * Called before super.onCreate, so the window background is transparent before any content is
     * attached.
     */
    protected void resetWindowsBackground() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        tv_title = findViewById_(R.id.tv_title);

        if (tv_title != null) {
            tv_title.setText(getBarTitle());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Ignores the incoming title and shows getBarTitle() instead, so a subclass override of
        // getBarTitle wins over setTitle calls.
        super.onTitleChanged(getBarTitle(), color);
        if (tv_title != null) {
            tv_title.setText(getBarTitle());
        }
    }

    @Nullable
    public <T extends View> T findViewById_(@IdRes int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    public void toast(@StringRes int text) {
        toast(getString(text));
    }
    /**
     * Does nothing once the activity is destroyed; otherwise it reuses one Toast, so a new message
     * replaces the one on screen instead of queuing behind it.
     */
    public void toast(String text){
        if (isDestroyed()) {
            return;
        }
        if (toast.obj == null) {
            toast.obj = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.obj.show();
        } else {
            toast.obj.setText(text);
            toast.obj.show();
        }
    }

    public void dialogMsg(@StringRes int text) {
        dialogMsg(getString(text));
    }

    public void dialogMsg(String text) {
        new PromptDialog(this)
                .setMessage(text)
                .show();
    }

    /**
     * The message is resolved as the response's codeMsg first, then the Config.raCodeMsg text for
     * its code, and error_service when the response is null. For example, a response with code
     * "10010" and no codeMsg shows the mapped text, while an unmapped code with no codeMsg shows
     * no dialog.
     */
    public void dialogApi(BaseDTOModel dtoModel) {
        String msg = null;

        if (dtoModel != null) {
            msg = dtoModel.codeMsg;
            if (msg == null) {
                msg = Config.raCodeMsg.get(dtoModel.code);
            }
        } else {
            msg = getString(R.string.error_service);
        }

        if (msg != null) {
            dialogMsg(msg);
        }
    }

    /**
     * Uses the same message resolution as dialogApi, but the result is shown through the shared
     * toast.
     */
    public void toastApi(BaseDTOModel dtoModel) {
        String msg = null;
        if (dtoModel != null) {
            msg = dtoModel.codeMsg;
            if (msg == null) {
                msg = Config.raCodeMsg.get(dtoModel.code);
            }
        } else {
            msg = getString(R.string.error_service);
        }

        if (msg != null) {
            toast(msg);
        }
    }

    /**
     * Created lazily and cached, so every caller in this activity shares one delegate bound to
     * this activity's toast holder.
     */
    public HttpUIDelegate getHttpUIDelegate() {
        if (httpUIDelegate == null) {
            httpUIDelegate = new DefaultHttpUIDelegate(this, toast);
        }
        return httpUIDelegate;

    }
    // 开锁
    public UnlockHttpDelegate getUnlockHttpDelegate(Handler mHandler, String lockNumber) {
    	if (unlockHttpDelegate == null) {
    		unlockHttpDelegate = new UnlockHttpDelegate(this, toast, mHandler, lockNumber);
    	}
    	return unlockHttpDelegate;
    }
    protected HttpUIDelegate httpUIDelegate;

    private UnlockHttpDelegate unlockHttpDelegate = null;

    /**
     * Makes the view focusable and focuses it; the keyboard is requested only if the input service
     * exists and the view is attached to a window (has a window token).
     */
    public void showSoftInput(View editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && editText.getWindowToken() != null) {
            inputManager.showSoftInput(editText, 0);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if ("android.support.v4.widget.SwipeRefreshLayout".equals(name)) {
            SwipeRefreshLayout layout = new SwipeRefreshLayout(context, attrs);
            layout.setColorSchemeColors(
                    getResources().getColor(R.color.app_style),
                    Color.YELLOW, Color.BLUE, Color.GREEN);
            return layout;
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        resetWindowsBackground();
        super.onCreate(savedInstanceState);

        createApiHelper();
        mACache = ACache.get(this);
        userPreferences = new UserPreferences(getApplicationContext());
        token = userPreferences.accessToken().get();
        if(!TextUtils.isEmpty(token)){
            userId = userPreferences.userId().get();
        }
        EventUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHandlers != null) {
            for (BaseHandler handler : mHandlers) {
                handler.isDestroy = true;
            }

            mHandlers = null;
        }

        if (apiHelper != null) {
            apiHelper.cancelAll();
        }
        handler.removeCallbacksAndMessages(null);
        EventUtil.unregister(this);
    }

    protected void createApiHelper() {
        apiHelper = new ApiHelper(this);
    }

    protected ArrayList<BaseHandler> mHandlers;

    /**
     * Handlers with the BaseHandler.NULL callback are shared: one is kept at index 0 and reused.
     * Each other callback gets a new main-looper handler appended to the list. For example, calls
     * with A, then NULL, then NULL leave the list as [NULL-handler, A], and both NULL calls return
     * the same instance.
     */
    public BaseHandler makeHandler(Handler.Callback callback){
        if (mHandlers == null) {
            mHandlers = new ArrayList<>();
        }

        BaseHandler handler;

        if (callback == BaseHandler.NULL) {
            if (!mHandlers.isEmpty()
                    && mHandlers.get(0).callback == BaseHandler.NULL) {
                handler = mHandlers.get(0);
            } else {
                handler = new BaseHandler(Looper.getMainLooper(), callback);
                mHandlers.add(0, handler);
            }
        } else {
            handler = new BaseHandler(Looper.getMainLooper(), callback);
            mHandlers.add(handler);
        }

        return handler;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public BaseActivity(){

    }
    protected boolean checkLogin(){
        return checkLogin(false);
    }

    /**
     * Logged in means both token and userId are non-empty. With goLogin true and no login, it
     * shows not_login, then starts LoginActivity_ after 2000 ms, unless onDestroy clears the
     * handler first.
     */
    protected boolean checkLogin(boolean goLogin){
        boolean isLogin = !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId);
        if(goLogin && !isLogin){
            toast(R.string.not_login);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(BaseActivity.this, LoginActivity_.class));
                }
            }, 2000);
        }
        return isLogin;
    }

    @Subscribe
    public void getEvenLogin(LoginModel.Data data){
        if(data != null){
            token = data.getR2_AccessToken();
            userId = data.getR1_UserId();
        }
        showLogin(data);
    }
    /**
     * Empty hook that subclasses override to react to a login event; it may receive null.
     */
    protected void showLogin(LoginModel.Data user){

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvenString(String event){
        if(TextUtils.isEmpty(event))
            return ;
        if(event.startsWith("LOG_OUT")){
            token = null;
            userId = null;
        }
    }

    protected void showLogOut(){

    }
}
