/*
 * Binds the photo-slot strings of the report grid so that each slot shows either a placeholder or
 * a loaded image, using the project's BaseRvViewHolder for its view helpers.
 */
package com.obroro.xiaoyi.controller.callcenter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.quickadapter.BaseRvViewHolder;

import java.util.List;

public class ImgAdapter extends BaseQuickAdapter<String,BaseRvViewHolder> {

    public ImgAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected BaseRvViewHolder createBaseViewHolder(View view) {
        return new BaseRvViewHolder(view);
    }

    @Override
    protected void convert(BaseRvViewHolder baseRvViewHolder, String url) {
        // An empty string marks an unfilled slot and gets the choose-image background; any other
        // value is loaded as an image URL.
        if (TextUtils.isEmpty(url)) {
            baseRvViewHolder.setBackgroundRes(R.id.iv_choose,R.drawable.img_choose);
        }else {
            baseRvViewHolder.setHeaderImageURL(R.id.iv_choose,url);
        }
    }
}
