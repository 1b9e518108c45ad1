/*
 * Extends the quick-adapter view holder with chainable setters. Each setter looks up an ImageView
 * by id and hands it, with an image path, to one of three ImageLoaderManager loaders, then returns
 * the holder.
 */
package com.obroro.xiaoyi.common.quickadapter;

import android.view.View;
import android.widget.ImageView;

import com.obroro.xiaoyi.util.ImageLoaderManager;

public class BaseRvViewHolder extends com.chad.library.adapter.base.BaseViewHolder{

    public BaseRvViewHolder(View itemView) {
        super(itemView);
    }

    public BaseRvViewHolder setBigImageURL(int viewId,String imagepath) {
        // The result is assigned to an ImageView, so viewId must name an ImageView in this item's
        // layout.
        ImageView imageView = getView(viewId);
        ImageLoaderManager.setLoadBigImg(imagepath,imageView);
        return this;
    }
    public BaseRvViewHolder setImageURL(int viewId,String imagepath) {
        ImageView imageView = getView(viewId);
        ImageLoaderManager.setLoadPhoto(imagepath,imageView);
        return this;
    }
    public BaseRvViewHolder setHeaderImageURL(int viewId,String imagepath) {
        ImageView imageView = getView(viewId);
        ImageLoaderManager.setLoadHeader(imagepath,imageView);
        return this;
    }
}
