/*
 * A bike fault-report screen that gathers a bike number, one or more fault types, up to four
 * uploaded photos and an optional note, then posts them together with a location. initUI sets up
 * the photo grid and the keyboard listener; showLogin then calls initData, which fetches the fault
 * types, reads the bike number from the launching intent and starts a single location fix. Tapping
 * a photo slot goes through the storage permission check and the image selector to
 * onActivityResult, which uploads the image and stores the returned URL in that slot of urlList.
 * The commit button checks login, the bike number and that at least one fault is chosen, then
 * faultRepair sends the checked fault ids joined with commas and the filled photo URLs joined with
 * pipes. The bike number can also be replaced by scanning, through request code 1.
 */
package com.obroro.xiaoyi.controller.callcenter;

import android.Manifest;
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
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.common.recyclerview.SpaceItemDecoration;
import com.obroro.xiaoyi.controller.map.LocationTask;
import com.obroro.xiaoyi.controller.map.MyCustomDialog;
import com.obroro.xiaoyi.controller.map.OnLocationGetListener;
import com.obroro.xiaoyi.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.Bug;
import com.obroro.xiaoyi.model.FaultModel;
import com.obroro.xiaoyi.model.LoginModel;
import com.obroro.xiaoyi.model.PositionEntity;
import com.obroro.xiaoyi.model.UserImgModel;
import com.obroro.xiaoyi.util.DisplayUtil;
import com.obroro.xiaoyi.util.ImageLoaderManager;
import com.obroro.xiaoyi.util.StatusUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 *
 * 故障提交页面
 */

@EActivity(R.layout.activity_submitbug)
public class BugSubmitActivity extends BaseActivity implements TextWatcher {

    @ViewById(R.id.rv_img) RecyclerView mRvImg;
    @ViewById(R.id.tv_text_count) TextView mTvCount;
    @ViewById(R.id.et_note) EditText mEtNote;
    @ViewById(R.id.tv_bikeno) TextView mTvBikeNo;
    @ViewById(R.id.rv_check) RecyclerView mRvCheck;
    @ViewById(R.id.btn_commit) Button mBtnCommit;
    @ViewById(R.id.sv_bug) ScrollView mSvBug;

    /**
     * This is the limit shown in the note counter. afterTextChanged stops refreshing the counter
     * once the note grows past it, so the counter keeps showing the last count that was within the
     * limit.
     */
    private static final int MAX_LENGTH = 140;
    /**
     * Matched in onRequestPermissionsResult so that a granted storage permission retries
     * pickImage.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    /**
     * Matched in onActivityResult for the selector result; the scanner uses the literal request
     * code 1 instead.
     */
    private static final int REQUEST_IMAGE = 5;
    private ImgAdapter mImgAdapter;
    /**
     * Holds four photo slots, where "" marks an empty slot. Index i corresponds to grid item i,
     * and getImgUrl skips the empty entries.
     */
    private ArrayList<String> urlList;
    /**
     * The slot that was tapped most recently. The upload callback reads it when the response
     * arrives, not when the picture was chosen.
     */
    private int mPosition = 0;
    /**
     * The last selector result. It is passed back to the selector through origin() and is read at
     * index 0 for the upload.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Stays null until the fault list loads with a success code; showLogin uses that null to
     * decide whether to load it.
     */
    private ArrayList<Bug> mList;
    private BugSubmitAdapter mAdapter;
    private String bikeNo;
    public static final String BIKE_NUMBER = "bike_number";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * Filled in by the location fix, and stays 0 until the fix arrives. faultRepair uses these
     * only when the intent carries no coordinates.
     */
    double mlatitude = 0;
    double mlongitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installing a VmPolicy taken from a fresh builder replaces the process VM policy, so
        // file-URI exposure is not flagged for the Uri.fromFile values made in onActivityResult.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mEtNote.addTextChangedListener(this);
        initSelectImg();
        listenerSoftInput();
        // Loading the fault types and the location starts in showLogin, so a user who is logged
        // out here sees no fault list until showLogin runs later.
        if(checkLogin())
            showLogin(null);
        else
            showLogOut();
    }

    @Override
    protected void showLogin(LoginModel.Data data) {
        super.showLogin(data);
        // Because of this guard, a later login event reloads only while no fault list has been
        // loaded successfully yet.
        if(mList == null)
            initData();
    }

    @Override
    protected CharSequence getBarTitle() {
        return getString(R.string.bug_submit);
    }

    /**
     * 初始化照片选择列表
     */
    private void initSelectImg() {
        // Four columns match the four placeholder slots, so all of them fit on one row above the
        // footer.
        mRvImg.setLayoutManager(new GridLayoutManager(BugSubmitActivity.this, 4));
        urlList = new ArrayList<>();
        // Each empty string is a placeholder slot that the user fills by tapping it and uploading
        // an image.
        urlList.add("");
        urlList.add("");
        urlList.add("");
        urlList.add("");
        mImgAdapter = new ImgAdapter(R.layout.layout_img_item, urlList);
        mImgAdapter.addFooterView(getFootView());
        mRvImg.setAdapter(mImgAdapter);
        mRvImg.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is stored before picking because the selector result and the upload
                // arrive asynchronously, later on.
                mPosition = position;
                pickImage();
            }
        });
    }

    private View getFootView() {
        View footview = getLayoutInflater().inflate(R.layout.layout_foot, null);
        footview.setLayoutParams(new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return footview;
    }

    /**
     * 获取故障类型列表
     */
    private void initData() {

        if(!checkLogin())
            return;

        // The request is asynchronous: the bike number and location steps below run at once,
        // without waiting for this callback.
        apiHelper.getFaultList(userId,
                getHttpUIDelegate(), "查询中", new ApiCallback<FaultModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse httpResponse, FaultModel data) {
                        super.onApiCallback(httpResponse, data);
                        if(httpResponse.isSuccessful()) {
                            // If the code is anything other than success, mList stays null, so the
                            // next showLogin call tries again.
                            if(data.code.equals(Config.API_CODE_OK)) {
                                List<FaultModel.Data.R1_FaultList> lst = data.getData().getR1_FaultList();
                                mList = new ArrayList<Bug>();
                                for(int i=0;i < lst.size();i++) {
                                    // Each server faultId is parsed into an int, so a non-numeric
                                    // id throws inside this callback. Every fault starts out
                                    // unchecked.
                                    mList.add(new Bug(Integer.parseInt(lst.get(i).getFaultId()), lst.get(i).getFaultName(), false));
                                }
                                // This setup runs only once per activity, because mList becomes
                                // non-null above and initData is not called again; so the item
                                // decoration and the touch listener are never added twice.
                                mRvCheck.setLayoutManager(new GridLayoutManager(BugSubmitActivity.this, 2));
                                mRvCheck.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(BugSubmitActivity.this, 20.0F)));
                                mAdapter = new BugSubmitAdapter(R.layout.bug_item, mList);
                                mRvCheck.setAdapter(mAdapter);
                                mRvCheck.addOnItemTouchListener(new OnItemClickListener() {
                                    @Override
                                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        Bug bug = (Bug) adapter.getItem(position);
                                        // Tapping a fault toggles its checked state, and
                                        // refreshing the whole adapter redraws its check icon.
                                        if(bug.isCheck())
                                            bug.setCheck(false);
                                        else
                                            bug.setCheck(true);
                                        mAdapter.notifyDataSetChanged();
                                        // The button colour follows the fault selection only once
                                        // a bike number is known. The colour does not disable the
                                        // button, and the click handler still checks everything.
                                        if(!TextUtils.isEmpty(bikeNo)) {
                                            if(checkChooseBug())
                                                mBtnCommit.setBackgroundColor(getResources().getColor(R.color.app_style));
                                            else
                                                mBtnCommit.setBackgroundColor(Color.parseColor("#cccccc"));
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

        // This is null when the intent has no bike number extra; the user can then scan one
        // through layout_bike_no.
        bikeNo = getBikeNumber();
        if(bikeNo != null)
            mTvBikeNo.setText(bikeNo);
        // A single location fix is requested, and its result is written into mlatitude and
        // mlongitude whenever it arrives.
        getCurrentPosition();
    }

    private String getBikeNumber() {
        Intent intent = getIntent();
        if (intent.hasExtra(BIKE_NUMBER))
            return intent.getStringExtra(BIKE_NUMBER);
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The note is read from the field rather than from the Editable, and the counter shows its
        // length, for example "(12/140)".
        String content = mEtNote.getText().toString();
        if(content.length() <= MAX_LENGTH) {
            mTvCount.setText("(" + content.length() + "/" + MAX_LENGTH + ")");
        }
    }

    /**
     * 监听软键盘弹出
     */
    private void listenerSoftInput() {
        final View rootView = findViewById(R.id.activity_root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A gap of more than 200 px between the window root and this view is taken to mean
                // the soft keyboard is showing; every layout pass while the keyboard is open
                // scrolls the screen again.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 200) {
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * 滑动ScrollView至底部
     *
     */
    protected void scrollToBottom() {
        // The 100 ms delay lets the resized layout settle before the view scrolls to its end, so
        // the bottom of the form ends up visible.
        mSvBug.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSvBug.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    @Click({R.id.iv_back, R.id.layout_bike_no, R.id.btn_commit})
    void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_bike_no:
                // The scanner result returns with request code 1 and is parsed in
                // onActivityResult.
                startActivityForResult(new Intent(this, MipcaCaptureActivity.class), 1);
                break;
            case R.id.btn_commit:
                if(!checkLogin(true))
                    return;
                // bikeNo comes either from the intent or from a scan, and it is checked here
                // because the grey or highlighted button colour does not block the tap.
                if(TextUtils.isEmpty(bikeNo)) {
                    toast("请获取单车编号");
                    return;
                }
                if(!checkChooseBug()) {
                    toast("请选择故障原因");
                    return;
                }
                faultRepair();
                break;
            default:break;
        }
    }

    /**
     * 提交报障
     */
    private void faultRepair() {
        String remark = "";
        if (!TextUtils.isEmpty(mEtNote.getText().toString())) {
            remark = mEtNote.getText().toString();
        }
        // The intent coordinates default to 0.0. Only when both are 0 does the code fall back to
        // the location fix, which may itself still be 0 if no fix has arrived yet.
        double latitude = getIntent().getDoubleExtra(LATITUDE, 0.0);
        double longitude = getIntent().getDoubleExtra(LONGITUDE, 0.0);
        if(latitude == 0 && longitude == 0) {
            latitude = mlatitude;
            longitude = mlongitude;
        }

        if(!checkLogin())
            return;

        // Coordinates are sent as strings. The screen closes only on a success code; otherwise the
        // server message is shown, or a generic failure text if the HTTP call failed.
        apiHelper.faultRepair(userId, bikeNo, getRepair(), getImgUrl(), remark, "1", String.valueOf(latitude),
                String.valueOf(longitude), "0", getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse httpResponse, BaseDTOModel data) {
                        super.onApiCallback(httpResponse, data);
                        if(httpResponse.isSuccessful()) {
                            if(data.code.equals(Config.API_CODE_OK)) {
                                toast("提交成功");
                                finish();
                            } else {
                                toast(data.codeMsg);
                            }
                        } else {
                            toast(getText(R.string.faile_commit_bug).toString());
                        }
                    }
                });
    }

    @NonNull
    private String getRepair() {
        // The ids of the checked faults are joined with commas; for example, faults 3 and 7
        // checked give "3,7".
        StringBuilder builder = new StringBuilder();
        if(mList != null && mList.size() > 0) {
            for(int i=0;i < mList.size();i++) {
                if(mList.get(i).isCheck()) {
                    builder.append(mList.get(i).getId());
                    builder.append(",");
                }
            }
            // This removes the trailing comma. When nothing is checked the builder stays empty and
            // "" is returned.
            if(!TextUtils.isEmpty(builder)) {
                builder.deleteCharAt(builder.length()-1);
            }
        }
        return builder.toString();
    }

    @NonNull
    private String getImgUrl() {
        // Non-empty photo URLs are joined with pipes; for example, slots ["a","","b",""] give
        // "a|b".
        StringBuilder builder = new StringBuilder();
        if(urlList != null && urlList.size() > 0) {
            for(int i=0;i < urlList.size();i++) {
                if(!urlList.get(i).equals("")) {
                    builder.append(urlList.get(i));
                    builder.append("|");
                }
            }
            if(!TextUtils.isEmpty(builder)) {
                builder.deleteCharAt(builder.length()-1);
            }
        }
        Log.i("Debug", "Img:"+builder.toString());
        return builder.toString();
    }

    /**
     * 判断是否有故障原因
     */
    private boolean checkChooseBug() {
        if(mList != null) {
            for(int i=0;i < mList.size();i++) {
                if(mList.get(i).isCheck())
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the scanner. If the scanned text contains "&deviceid=", only the text after
        // that 10-character marker is kept; for example, "x?id=1&deviceid=AB12" gives "AB12". Any
        // other text is used as it is.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            String scanned = data.getStringExtra("bikeNo");
            if(scanned.contains("&deviceid=")) {
                bikeNo = scanned.substring(scanned.indexOf("&deviceid=")+10, scanned.length());
            } else
                bikeNo = scanned;
            mTvBikeNo.setText(bikeNo);
            Log.i("Debug", "str:"+bikeNo);
            if(!TextUtils.isEmpty(bikeNo)) {
                if(checkChooseBug())
                    mBtnCommit.setBackgroundColor(getResources().getColor(R.color.app_style));
                else
                    mBtnCommit.setBackgroundColor(Color.parseColor("#cccccc"));
            }
        }
        // The selector runs in single mode, so only the first path is uploaded.
        if(requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            Uri uri = Uri.fromFile(new File(mSelectPath.get(0)));
            updataImg(uri);
            Log.i("Debug", mSelectPath.get(0));
        }
    }

    /**
     * 上传图片
     */
    private void updataImg(Uri uri) {
        // The image is sent as a Base64 string; an empty result aborts the upload without any
        // message.
        String resultStr = ImageLoaderManager.getBase64Str(uri, this);
        if (TextUtils.isEmpty(resultStr))
            return;

        if(!checkLogin())
            return;

        apiHelper.updateRepairImg(userId, resultStr, getHttpUIDelegate(), "图片上传中", new ApiCallback<UserImgModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, UserImgModel data) {
                super.onApiCallback(httpResponse, data);
                if(httpResponse.isSuccessful()) {
                    if(data.code.equals(Config.API_CODE_OK)) {
                        toast("上传成功");
                        String newUrl = data.getData().getR1_ImageUrl().replaceAll("\\/", "/");
                        // The URL goes into whichever slot mPosition names at callback time, and
                        // setNewData with the same list redraws the grid.
                        urlList.set(mPosition, newUrl);
                        mImgAdapter.setNewData(urlList);
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }

    /**
     * 选择图片
     */
    private void pickImage() {
        // The runtime permission is checked only on API 16 and above; on older versions the
        // selector opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            MultiImageSelector selector = MultiImageSelector.create(this);
            // The camera option is hidden in the selector from Android N onward and shown on
            // earlier versions.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                selector.showCamera(false);
            }else {
                selector.showCamera(true);
            }
            selector.single();
            // The previous selection is passed as origin so the selector starts with it already
            // marked.
            selector.origin(mSelectPath);
            selector.start(this, REQUEST_IMAGE);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When a rationale should be shown, the dialog requests the permission only from its
        // confirm button; cancelling does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new MyCustomDialog(this, new String[]{getString(R.string.mis_permission_dialog_cancel),
                    getString(R.string.mis_permission_dialog_ok)} , getString(R.string.mis_permission_dialog_title), rationale, new MyCustomDialog.OnCustomDialogListener() {
                @Override
                public void back(View v) {
                    if(v.getId() == R.id.btn_confirmd) {
                        ActivityCompat.requestPermissions(BugSubmitActivity.this, new String[]{permission}, requestCode);
                    }
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            // A granted result retries pickImage, while a denial or an empty result is dropped
            // without a message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取当前位置
     */
    private void getCurrentPosition() {
        LocationTask task = new LocationTask(getApplicationContext());
        task.setOnLocationGetListener(new OnLocationGetListener() {
            @Override public void onLocationGet(PositionEntity position) {
                // The field names latitue and longitude are used as PositionEntity declares them,
                // and this overwrites the 0 defaults.
                mlatitude = position.latitue;
                mlongitude = position.longitude;
            }
            @Override public void onRegecodeGet(PositionEntity position) {

            }
        });
        task.startSingleLocate();
    }

    /**
     * 故障上报列表适配器
     */
    public class BugSubmitAdapter extends BaseQuickAdapter<Bug, BaseViewHolder> {
        public BugSubmitAdapter(int layoutResId, List<Bug> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Bug item) {
            // The check icon is chosen from each Bug's checked flag, so a toggle shows only after
            // the adapter is notified.
            helper.setText(R.id.tv_bug, item.getBug());
            if(item.isCheck()) {
                helper.setImageResource(R.id.iv_check, R.drawable.check_pressed);
            } else {
                helper.setImageResource(R.id.iv_check, R.drawable.check_normal);
            }
        }

    }
}
