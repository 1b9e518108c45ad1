/*
 * Fragment base that delegates toasts, dialogs and the HTTP UI delegate to its host activity. Each
 * fragment owns its own ApiHelper and login fields, set up in onAttach. The handlers from
 * makeHandler and pending API calls are shut down in onDetach, so they live only while the
 * fragment is attached.
 */
package com.obroro.xiaoyi.common;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.pref.UserPreferences;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
    public ApiHelper apiHelper;

    public BaseFragment() {
    }

    public BaseFragmentActivity getAppActivity() {
        // The cast requires the host to be a BaseFragmentActivity; the UI helpers below all go
        // through it.
        return (BaseFragmentActivity) getActivity();
    }

    public void toast(@StringRes int text) {
        getAppActivity().toast(text);
    }
    public void toast(String text) {
        getAppActivity().toast(text);
    }

    public void toastApi(BaseDTOModel dtoModel){
        getAppActivity().toastApi(dtoModel);
    }
    public void dialogMsg(@StringRes int text) {
        getAppActivity().dialogMsg(text);
    }

    public void dialogMsg(String text) {
        getAppActivity().dialogMsg(text);
    }

    public void dialogApi(BaseDTOModel dtoModel) {
        getAppActivity().dialogApi(dtoModel);
    }

    public HttpUIDelegate getHttpUIDelegate() {
        // Returns the host's cached delegate, so a fragment shares its toast and UI state with its
        // activity.
        return getAppActivity().getHttpUIDelegate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        createApiHelper(context);
        createUserPref(context);
    }

    @Override
    public void onDetach() {
        // Marks every handler as destroyed so it can ignore late messages. It then drops the list
        // and cancels this fragment's API calls, not the host activity's.
        super.onDetach();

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

    protected void createApiHelper(Context context) {
        apiHelper = new ApiHelper(context);
    }
    
    protected void createUserPref(Context context) {
        // userId is read only when a non-empty access token exists; without a token it stays null.
        userPreferences = new UserPreferences(context);
        token = userPreferences.accessToken().get();
        if(!TextUtils.isEmpty(token)){
            userId = userPreferences.userId().get();
        }
    }

    protected ArrayList<BaseHandler> mHandlers;
    public UserPreferences userPreferences;
    public String token;
    public String userId;

    /**
     * Same sharing rule as the activities: one BaseHandler.NULL handler is reused at index 0, and
     * each other callback gets its own appended handler. Unlike BaseActivity, no Looper is passed
     * here.
     */
    public BaseHandler makeHandler(Handler.Callback callback) {
        if (mHandlers == null) {
            mHandlers = new ArrayList<>();
        }

        BaseHandler handler;

        if (callback == BaseHandler.NULL) {
            if (!mHandlers.isEmpty()
                    && mHandlers.get(0).callback == BaseHandler.NULL) {
                handler = mHandlers.get(0);
            } else {
                handler = new BaseHandler(callback);
                mHandlers.add(0, handler);
            }
        } else {
            handler = new BaseHandler(callback);
            mHandlers.add(handler);
        }

        return handler;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
