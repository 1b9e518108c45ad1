/*
 * Lets the user type a bike number by hand and returns it to the caller as the "bikeNo" extra with
 * RESULT_OK. Once the views are bound, a listener on the grid input changes the confirm button's
 * background as the entry reaches the configured length. One click handler serves the back,
 * confirm and torch controls. openLight opens the camera and keeps it in the camera field,
 * closeLight turns the flash off and releases it, isLight decides which of the two the next tap
 * calls, and onDestroy closes a camera that is still held.
 */
package com.obroro.xiaoyi.controller.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 功能描述: 手动输入单车编号页面
 */
@EActivity(R.layout.activity_inputno)
public class InputNoActivity extends BaseActivity {

    /**
     * Records the torch state, so each tap on layout_light alternates between openLight and
     * closeLight.
     */
    public boolean isLight = false;
    @ViewById(R.id.iv_light)
    ImageView mIvLight;
    @ViewById(R.id.pwd_view)
    GridPasswordView mPwdView;
    @ViewById(R.id.btn_sure)
    Button mBtnSure;

    /**
     * The exact length a number must have to be returned; the button colour instead follows the
     * lock_num_length resource.
     */
    private static final int NUM_LENGTH = 10;

    private Camera camera;
    private Camera.Parameters parameter;
    private String logPath = "    InputNoActivity ";

    @AfterViews
    void initUI(){
        StatusUtil.setStatus(this,"#FFFFFF",true);
        // Shows the typed digits instead of masking them, since the grid is a password widget.
        mPwdView.togglePasswordVisibility();
        mPwdView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // An empty or wrong-length entry keeps the default background; only an entry of
                // full length gets shape_4.
                if (TextUtils.isEmpty(psw) || psw.length() != getResources().getInteger(R.integer.lock_num_length)) {
                    mBtnSure.setBackgroundResource(R.drawable.shape_btn_bg);
                }else {
                    mBtnSure.setBackgroundResource(R.drawable.shape_4);
                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });

    }

    @Click({R.id.iv_back,
            R.id.btn_sure,
            R.id.layout_light})
    void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_light:
                if (!isLight) {
                    isLight = true;
                    mIvLight.setVisibility(View.VISIBLE);
                    openLight();
                }else {
                    isLight = false;
                    mIvLight.setVisibility(View.GONE);
                    closeLight();
                }
                break;
            case R.id.btn_sure:
                String bikeNo = mPwdView.getPassWord();
                // For example, a 10-character entry is returned and closes the screen, while a
                // 9-character entry stays and shows the toast.
                if (!TextUtils.isEmpty(bikeNo) && bikeNo.length() == (NUM_LENGTH)) {
                    Intent intent = new Intent();
                    intent.putExtra("bikeNo", bikeNo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    toast("请输入正确的单车编号");
                }
                break;
        }
    }

    /**
     * 打开闪光灯
     */
    private void openLight() {
        try {
            // Camera.open() takes the first back-facing camera; if it throws, for example when the
            // camera is busy, the exception is swallowed and the torch stays off.
            camera = Camera.open();
            camera.startPreview();
            parameter = camera.getParameters();
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            Camera.Size previewSize = parameter.getPreviewSize();
            Camera.Size cameraSize = camera.getParameters().getPreviewSize();
            // The flash mode is applied only when both reads report the same preview size;
            // otherwise the method returns without setting parameters.
            if (previewSize.width != cameraSize.width || previewSize.height != cameraSize.height) {
                // 预览尺寸改变
                return;
            } else {
                // 闪光灯
                camera.setParameters(parameter);
            }
        } catch (Exception e) {
        }

    }

    /**
     * 关闭闪光灯
     */
    private void closeLight() {
        try {
            // Works on the camera opened by openLight, and releases it, so the scanner and other apps
            // can open it again.
            parameter = camera.getParameters();
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            Camera.Size previewSize = parameter.getPreviewSize();
            Camera.Size cameraSize = camera.getParameters().getPreviewSize();
            if (previewSize.width != cameraSize.width || previewSize.height != cameraSize.height) {
                // 预览尺寸改变
                return;
            } else {
                // 闪光灯
                camera.setParameters(parameter);
            }
        } catch ( Exception e) {
        } finally {
            // The release sits in finally, so the camera is given back even when reading or
            // setting parameters throws.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A light left on goes off with the screen.
        if (camera != null) {
            closeLight();
        }
    }
}
