package com.obroro.xiaoyi.controller.my;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the web page of the "url" extra under the "title" extra (guides, rules, messages).
 */
@EActivity(R.layout.activity_user_guide)
public class UserGuideActivity extends BaseBackActivity {

    @ViewById(R.id.wv_user_guide)
    WebView mWebView;

    @Override
    protected CharSequence getBarTitle() {
        return getIntent().getCharSequenceExtra("title");
    }

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
