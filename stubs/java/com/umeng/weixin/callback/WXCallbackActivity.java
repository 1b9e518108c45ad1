// Stand-in for the Umeng share SDK's WeChat callback page: a plain Activity (no share ever reaches WeChat).
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
