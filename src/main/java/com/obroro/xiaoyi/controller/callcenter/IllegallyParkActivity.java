/*
 * Lets a user report an illegally parked bike: they scan the bike's code, optionally attach up to
 * four photos and a note, then submit the report with coordinates taken from the launching intent.
 * Scanning fills bikeNo through onActivityResult, and submitting is refused until it is set. Each
 * tapped photo slot goes through the storage permission check, the single-image picker and an
 * upload, and the returned URL is written into urlList at mPosition so that getImgUrl can join the
 * filled slots when the report is sent. A global layout listener keeps the note field in view by
 * scrolling down whenever the soft keyboard appears.
 */
package com.obroro.xiaoyi.controller.callcenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.UserImgModel;
import com.obroro.xiaoyi.util.ImageLoaderManager;
import com.obroro.xiaoyi.util.StatusUtil;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_illegallypark)
public class IllegallyParkActivity extends BaseActivity implements TextWatcher {
    /**
     * Limit used only for the counter label; the note field itself is not capped by this class.
     */
    private static final int MAX_LENGTH = 140;

    /**
     * Request code for the image picker, matched in onActivityResult; the scanner uses the literal
     * 1 instead.
     */
    private static final int REQUEST_IMAGE = 5;
    @ViewById(R.id.btn_commit_park)
    Button mBtnCommit;
    @ViewById(R.id.tv_bikeno)
    TextView mTvBikeNo;
    @ViewById(R.id.et_note)
    EditText mEtNote;
    @ViewById(R.id.tv_text_count)
    TextView mTvCount;
    @ViewById(R.id.sv_park)
    ScrollView mSvPark;
    @ViewById(R.id.rv_img)
    RecyclerView mRvImg;
    private String bikeNo;
    /**
     * Paths returned by the last picker run; only the first one is uploaded, and the list is
     * handed back to the picker as its initial selection.
     */
    private ArrayList<String> mSelectPath;
    private ImgAdapter mImgAdapter;
    /**
     * One entry per photo slot; an empty string marks an empty slot, which the adapter draws as a
     * placeholder and getImgUrl skips.
     */
    private ArrayList<String> urlList;
    /**
     * Index of the last tapped grid slot, read later by the upload callback to decide which entry
     * to replace.
     */
    private int mPosition = 0;
    /**
     * Built once in requestPermission and reused on later refusals; dismissed in onDestroy so it
     * does not outlive the activity window.
     */
    private AlertDialog alertDialog;//申请权限弹窗
    /**
     * Matched in onRequestPermissionsResult so that a grant reopens the picker.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a VM policy built with no detections, replacing the process's current VM
        // policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @AfterViews
    void initUI() {

        StatusUtil.setStatus(this, "#FFFFFF", true);
        // The activity is its own TextWatcher, and afterTextChanged keeps the character counter
        // current.
        mEtNote.addTextChangedListener(this);
        listenerSoftInput();
        initSelectImg();
        // Starts with no permission dialog; requestPermission creates one the first time it is
        // needed.
        alertDialog = null;

    }

    @Override
    protected CharSequence getBarTitle() {
        return getString(R.string.illegally_park);
    }

    //初始化选择照片
    private void initSelectImg() {
        // Four columns, so the four slots below fill exactly one row.
        mRvImg.setLayoutManager(new GridLayoutManager(this, 4));
        urlList = new ArrayList<>();
        // Four empty strings make four empty slots, and their count sets how many photos one
        // report can carry.
        urlList.add("");
        urlList.add("");
        urlList.add("");
        urlList.add("");
        mImgAdapter = new ImgAdapter(R.layout.layout_img_item, urlList);
        // The footer is laid out at full width below the grid.
        mImgAdapter.addFooterView(getFootView());
        mRvImg.setAdapter(mImgAdapter);

        mRvImg.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The slot is stored before picking starts, because the picker and the upload
                // finish asynchronously and the upload callback writes into this slot.
                mPosition = i;
                pickImage();
            }
        });
    }

    //列表底部视图
    private View getFootView() {
        View view = getLayoutInflater().inflate(R.layout.layout_foot, null);
        view.setLayoutParams(new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * 监听键盘弹出
     */
    private void listenerSoftInput() {
        final View rootView = findViewById(R.id.activity_root); //这个RootView为我们最外层的view
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.
                OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Full window height minus the activity root's height grows when the keyboard
                // shrinks the root; a gap over 200 pixels is taken as the keyboard being shown.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 200) { // 大小超过200时，一般为显示虚拟键盘事件
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * 将滚动到底端显示输入框
     */
    protected void scrollToBottom() {
        // The 100 ms delay lets the resize layout finish before scrolling, so the bottom being
        // scrolled to is the new one.
        mSvPark.postDelayed(new Runnable() {

            @Override
            public void run() {
                mSvPark.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    @Click({R.id.iv_back, R.id.btn_commit_park, R.id.layout_bike_no})
    void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_bike_no://扫码获取单车编号
                Intent intent = new Intent(this, MipcaCaptureActivity.class);
                // Request code 1 is what onActivityResult checks to read the scan result.
                startActivityForResult(intent, 1);
                break;

            case R.id.btn_commit_park:
                // A scanned bike number is required; the button's colour change in
                // onActivityResult is only visual and does not enable anything.
                if (TextUtils.isEmpty(bikeNo)) {
                    toast("请获取单车编号");
                    return;
                }
                faultRepair();
                break;
        }

    }

    //提交违停上报
    private void faultRepair() {

        String note = "";
        if (!TextUtils.isEmpty(mEtNote.getText().toString())) {
            note = mEtNote.getText().toString();
        }
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        // Both coordinates default to 0 when the launching intent did not supply them; in that
        // case the method returns without sending anything or showing a message.
        if (latitude == 0 && longitude == 0) {
            return;
        }
        // Stops here when checkLogin from the base class reports false.
        if (!checkLogin()) {
            return;
        }

        // Sends the bike number, the pipe-joined photo URLs, the note and both coordinates as
        // decimal strings, with a progress text shown while the request runs.
        apiHelper.faultRepair(userId, bikeNo, "", getImgUrl(), note, "2", String.valueOf(latitude),
                String.valueOf(longitude), "0", getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                        super.onApiCallback(response, data);
                        // The activity closes only when the HTTP call succeeds and the body code
                        // equals Config.API_CODE_OK; an error code shows the server's message and
                        // keeps the form open.
                        if (response.isSuccessful()) {
                            if (data.code.equals(Config.API_CODE_OK)) {
                                toast("提交成功");
                                finish();
                            } else {
                                toast(data.codeMsg);
                            }
                        }
                    }
                });

    }

    @NonNull
    private String getImgUrl() {
        StringBuilder imgUrls = new StringBuilder();
        if (urlList != null && urlList.size() > 0) {
            for (int i = 0; i < urlList.size(); i++) {
                if (!urlList.get(i).equals("")) {
                    imgUrls.append(urlList.get(i));
                    imgUrls.append("|");
                }
            }
            if (!TextUtils.isEmpty(imgUrls)) {
                // Runs only when at least one URL was appended, so there is always a trailing "|"
                // to remove.
                imgUrls.deleteCharAt(imgUrls.length() - 1);

            }

        }
        Log.i("Debug", "Img:" + imgUrls.toString());
        return imgUrls.toString();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫码得到的单车编号
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String scanned = data.getStringExtra("bikeNo");
            // When the scanned text contains "&deviceid=", only what follows its first occurrence
            // is kept, so "x?id=1&deviceid=A12" becomes "A12"; otherwise the whole text is used.
            if (scanned.contains("&deviceid=")) {
                scanned = scanned.substring(scanned.indexOf("&deviceid=") + "&deviceid=".length(), scanned.length());
            }
            bikeNo = scanned;
            mTvBikeNo.setText(bikeNo);
            Log.i("Debug", "str:" + scanned);
            // The red background marks the button as ready once a non-empty number has arrived.
            if (!TextUtils.isEmpty(bikeNo)) {
                mBtnCommit.setBackgroundColor(Color.parseColor("#ff584b"));
            }
        }
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            // The picker runs in single mode, so only the first path matters; it becomes a file
            // URI for Base64 encoding.
            Uri uri = Uri.fromFile(new File(mSelectPath.get(0)));
            updataImg(uri);

            Log.i("Debug", "" + mSelectPath.get(0));

        }


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = mEtNote.getText().toString();
        // The label refreshes only while the length is at most MAX_LENGTH; past that it keeps the
        // last value it showed.
        if (content.length() <= MAX_LENGTH) {
            mTvCount.setText("(" + content.length() + "/" + MAX_LENGTH + ")");
        }
    }

    /**
     * 上传图片
     */
    private void updataImg(Uri uri) {
        // Encodes the picked image as a Base64 string; an empty result stops the upload without a
        // message.
        String resultStr = ImageLoaderManager.getBase64Str(uri, this);
        if (TextUtils.isEmpty(resultStr)) {
            return;
        }
        if (!checkLogin()) {
            return;
        }
        apiHelper.updateRepairImg(userId, resultStr, getHttpUIDelegate(), "图片上传中", new ApiCallback<UserImgModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserImgModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        toast("上传成功");
                        String newUrl = data.getData().getR1_ImageUrl().replaceAll("\\/", "/");
                        // The server's URL replaces the slot at mPosition, and the whole list is
                        // rebound so that slot shows the image instead of the placeholder.
                        urlList.set(mPosition, newUrl);
                        mImgAdapter.setNewData(urlList);
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });

        return;
    }

    /**
     * 选择图片
     */
    private void pickImage() {

        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // From API 16 on, a missing read-storage permission goes through requestPermission, and
        // pickImage runs again from onRequestPermissionsResult after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && permission != PackageManager.PERMISSION_GRANTED) {

            // 申请权限
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {

            MultiImageSelector selector = MultiImageSelector.create(this);
            // The camera entry is offered only up to API 24 (N); above that the picker lists
            // existing images only.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                selector.showCamera(false); // 高版本不显示相机
            } else {
                selector.showCamera(true); // 显示相机
            }

            // single() limits the result to one image, and origin passes the previous result in as
            // the initial selection.
            selector.single();
            selector.origin(mSelectPath);
            selector.start(this, REQUEST_IMAGE);
        }
    }

    /**
     * 请求权限
     */
    private void requestPermission(final String permission,
                                   String rationale, final int requestCode) {

        // When the system says a rationale should be shown, the explanation dialog appears and the
        // real request only happens from its positive button; otherwise the system prompt is
        // requested directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.mis_permission_dialog_title)
                        .setMessage(rationale)
                        .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(IllegallyParkActivity.this,
                                        new String[]{permission}, requestCode);

                            }
                        })
                        .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                        .create();
            }
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the storage request is handled here: a grant reopens the picker and a refusal does
        // nothing. Other request codes go to the base class.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
