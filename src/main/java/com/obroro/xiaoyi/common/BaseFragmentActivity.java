/*
 * FragmentActivity base with the same title, toast, dialog, HTTP-delegate and handler helpers as
 * BaseActivity, but with no preferences, login state or EventBus. The bar title follows the
 * activity title directly. The toast holder is shared with the lazily created HTTP delegate, and
 * onDestroy flags the handlers from makeHandler and cancels pending API calls.
 */
package com.obroro.xiaoyi.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.DefaultHttpUIDelegate;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.util.Refer;

import java.util.ArrayList;

/**
 * @Description: Activity基类
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected TextView tv_title;
    /**
     * A single Toast shared with DefaultHttpUIDelegate, so messages from the activity and from
     * HTTP callbacks replace each other on screen.
     */
    protected final Refer<Toast> toast = new Refer<>();

    public ApiHelper apiHelper;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null) {
            // Shows the activity title directly; there is no getBarTitle hook in this class.
            tv_title.setText(getTitle());
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(getTitle());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Passes the new title through unchanged and mirrors it into tv_title when the layout has
        // one.
        super.onTitleChanged(title, color);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void toast(@StringRes int text) {
        toast(getString(text));
    }

    /**
     * Unlike BaseActivity.toast, this does not check whether the activity is destroyed before
     * showing.
     */
    public void toast(String text) {
        if (toast.obj == null) {
            toast.obj = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.obj.show();
        } else {
            toast.obj.setText(text);
            toast.obj.show();
        }
    }

    /**
     * Uses the codeMsg, then raCodeMsg, then error_service fallback; if no text is found, no
     * dialog is shown.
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
     * Resolves the text the same way as dialogApi, then shows it through the shared toast.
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

    public void dialogMsg(@StringRes int text) {
        dialogMsg(getString(text));
    }

    public void dialogMsg(String text) {
        // Each call creates a new dialog, so repeated calls stack dialogs on screen.
        new PromptDialog(this)
                .setMessage(text)
                .show();
    }

    protected HttpUIDelegate httpUIDelegate;

    /**
     * Created on first use and cached for the activity's lifetime; fragments reach it through
     * BaseFragment.getHttpUIDelegate.
     */
    public HttpUIDelegate getHttpUIDelegate() {
        if (httpUIDelegate == null) {
            httpUIDelegate = new DefaultHttpUIDelegate(this, toast);
        }

        return httpUIDelegate;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Matches the support-library class name during inflation and sets a fixed red, yellow,
        // blue, green refresh colour cycle.
        if ("android.support.v4.widget.SwipeRefreshLayout".equals(name)) {
            SwipeRefreshLayout layout = new SwipeRefreshLayout(context, attrs);
            layout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN);
            return layout;
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the transparent window background is in place before
        // content is attached.
        resetWindowsBackground();
        super.onCreate(savedInstanceState);

        createApiHelper();
    }

    protected void resetWindowsBackground() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        // Unlike BaseActivity, there is no own Handler to clear here; only the makeHandler
        // handlers and the API calls are shut down.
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
    }

    protected void createApiHelper() {
        apiHelper = new ApiHelper(this);
    }

    protected ArrayList<BaseHandler> mHandlers;

    /**
     * The shared BaseHandler.NULL handler is bound to the main looper. Handlers for other
     * callbacks use the one-argument constructor, so the two kinds are built differently.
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
            handler = new BaseHandler(callback);
            mHandlers.add(handler);
        }

        return handler;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Nullable
    public <T extends View> T findViewById_(@IdRes int id) {
        return super.findViewById(id);
    }
}
