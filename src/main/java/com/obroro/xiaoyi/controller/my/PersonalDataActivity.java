/*
 * Shows the signed-in user's profile (photo, nickname, phone, ID card) and is the hub for editing
 * it. getUserInfo loads the profile, fills the views and stores it in the cache under "user_info",
 * which NicknameActivity and updataImg later update. The nickname and phone rows start editor
 * screens for a result. Back in onActivityResult, a nickname is applied directly, while a phone
 * change triggers a full reload. The photo row goes through a storage-permission check, then an
 * image picker, and finally a base64 upload. A successful upload refreshes the cache and the
 * displayed photo.
 */
package com.obroro.xiaoyi.controller.my;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.UserImgModel;
import com.obroro.xiaoyi.model.UserInfoModel;
import com.obroro.xiaoyi.util.ImageLoaderManager;
import com.obroro.xiaoyi.util.StatusUtil;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_personaldata)
public class PersonalDataActivity extends BaseBackActivity {

    @ViewById(R.id.tv_identity_card)
    TextView mTvIdCard;

    @ViewById(R.id.tv_nickname)
    TextView mTvNickName;

    @ViewById(R.id.tv_phone)
    TextView mTvPhone;

    @ViewById(R.id.iv_photo)
    ImageView mIvPhoto;

    /**
     * Request codes that tell apart the results arriving in onActivityResult and
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_PHONE = 2;
    private static final int REQUEST_IMAGE = 5;
    private ArrayList<String> mSelectPath;
    /**
     * Created lazily by requestPermission and reused for later requests. It is dismissed in
     * onDestroy so its window does not outlive the activity.
     */
    private AlertDialog alertDialog;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide StrictMode VM policy with one built from a freshly created
        // builder.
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
        StatusUtil.setStatus(this,"#FFFFFF",true);
        if (checkLogin()){
            getUserInfo(userId);
        }
        // Cleared here so the first permission rationale builds a new dialog.
        alertDialog = null;
    }

    private void getUserInfo(String userId) {
        apiHelper.getUserInfo(userId, getHttpUIDelegate(), "获取中", new ApiCallback<UserInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserInfoModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    // A null body is ignored, as is null inner data below, so the views keep their
                    // layout defaults.
                    if (data == null) return;
                    if (data.code.equals(Config.API_CODE_OK)) {
                        UserInfoModel.Data userData = data.getData();
                        if (userData == null){
                            return;
                        }
                        String url = userData.getR1_User().getImageUrl();
                        String nickname = userData.getR1_User().getNickname();
                        String phone = userData.getR1_User().getPhone();
                        String idCard = userData.getR1_User().getIdCard();
                        if (!TextUtils.isEmpty(url)) {
                            String newUrl= url.replaceAll("\\/","/");
                            ImageLoaderManager.setLoadPhoto(newUrl,mIvPhoto);
                            Log.i("Debug","newUrl:"+newUrl);
                        }
                        // An empty ID card leaves the layout's text unchanged. An empty nickname
                        // or phone instead shows a placeholder label.
                        if (!TextUtils.isEmpty(idCard)){
                            mTvIdCard.setText(idCard);
                        }
                        mTvNickName.setText(TextUtils.isEmpty(nickname)?"未填写":nickname);
                        mTvPhone.setText(TextUtils.isEmpty(phone)?"未填写":phone);
                        // This cached object is what NicknameActivity and updataImg later read,
                        // modify and put back.
                        mACache.put("user_info",userData);
                    }
                }
            }
        });
    }

    @Click({R.id.layout_photo,R.id.layout_nickname,R.id.layout_phone})
    @Override
    public void onClick(View view) {
        // The base class gets the click first; the three profile rows are then handled here.
        super.onClick(view);
        switch (view.getId()){
            case R.id.layout_photo:
                pickImage();
                break;
            case R.id.layout_nickname:
                Intent intent = new Intent(this, NicknameActivity_.class);
                startActivityForResult(intent,REQUEST_NICKNAME);
                break;
            case R.id.layout_phone:
                startActivityForResult(new Intent(this, ChangePhoneActivity_.class), REQUEST_PHONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The picker runs in single mode, so only the first selected path is used. The list is
            // also kept as the preselection for the next pick.
            mSelectPath = data.getStringArrayListExtra("select_result");
            Uri uri = Uri.fromFile(new File(mSelectPath.get(0)));
            updataImg(uri);
            Log.i("Debug",mSelectPath.get(0));
        }
        // The nickname comes back in the result extra, so the label is set directly without
        // another server call.
        if (requestCode==REQUEST_NICKNAME&&resultCode==RESULT_OK){
            String nickname = data.getStringExtra("nickname");
            mTvNickName.setText(nickname);
        }
        // After a phone change the whole profile is reloaded from the server.
        if (requestCode==REQUEST_PHONE&&resultCode==RESULT_OK) {
            getUserInfo(userId);
        }
        
    }
    /**
     * Encodes the chosen image as base64 and uploads it. It stops quietly if encoding yields an
     * empty string or no user is signed in. A non-OK code shows the server's message.
     */
    private void updataImg(Uri uri) {
        String resultStr = ImageLoaderManager.getBase64Str(uri,this);
        if (TextUtils.isEmpty(resultStr)){
            return;
        }
        if (!checkLogin()){
            return;
        }
        apiHelper.updateImg(userId, resultStr, getHttpUIDelegate(), "图片上传中", new ApiCallback<UserImgModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserImgModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()){
                    if (data==null)return;
                    if (data.code.equals(Config.API_CODE_OK)){
                        toast("上传成功");
                        UserInfoModel.Data userInfo = (UserInfoModel.Data) mACache.getAsObject("user_info");
                        // The cache, when there is one, is updated before the photo loads so the new
                        // URL persists even if loading fails.
                        if (userInfo != null) {
                            userInfo.getR1_User().setImageUrl(data.getData().getR1_ImageUrl());
                            mACache.put("user_info",userInfo);
                        }
                        String newUrl= data.getData().getR1_ImageUrl().replaceAll("\\/","/");
                        ImageLoaderManager.setLoadPhoto(newUrl,mIvPhoto);
                    }else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }

    /**
     * Checks storage permission only on API 16 and above, where READ_EXTERNAL_STORAGE exists.
     * Without the permission it requests it, and onRequestPermissionsResult calls this method
     * again once granted. With the permission it opens the picker, with the camera hidden, in
     * single-select mode, preselecting the previous choice.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(PersonalDataActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE
                    , getString(R.string.mis_permission_rationale)
                    , REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(false);//设置是否显示拍照
            selector.single(); //设置单/多选模式
            selector.origin(mSelectPath);//默认已选中的图片
            selector.start(this, REQUEST_IMAGE);
        }
    }
    /**
     * Requests given permission.
     * If the permission has been denied previously, a Dialog will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // The dialog's positive button requests the permission, while its negative button only
        // dismisses the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.mis_permission_dialog_title)
                        .setMessage(rationale)
                        .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(PersonalDataActivity.this, new String[]{permission}, requestCode);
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                // Only a grant of the storage request reopens the picker. A denial or an empty
                // result array does nothing, and other request codes go to the base class.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
