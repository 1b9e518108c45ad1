/*
 * Shows the user's messages as a list of cards, each with a title, an intro and an image. Tapping
 * a card opens UserGuideActivity_ with that message's detail and title. getMsg runs once after the
 * views are set up and again on every pull-to-refresh, and each successful answer replaces the
 * adapter with a new one.
 */
package com.obroro.xiaoyi.controller.my;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.common.quickadapter.BaseRvViewHolder;
import com.obroro.xiaoyi.common.recyclerview.VerticalSpaceDecoration;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.MsgListModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.DisplayUtil;
import com.obroro.xiaoyi.util.StatusUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_msg)
public class MyMsgActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewById(R.id.rv_msg)
    RecyclerView mRvMsg;

    @ViewById(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;

    private MsgAdapter mAdapter;
    private ACache aCache =null;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        aCache = ACache.get(this);
        // Adds 10 dp of space, converted to pixels for this screen, between items.
        mRvMsg.addItemDecoration(new VerticalSpaceDecoration(DisplayUtil.dip2px(this, 10)));
        mRvMsg.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The item's detail field is passed to UserGuideActivity_ under the key "url", and
                // its title under "title".
                MsgListModel.Data.R1_MsgList item = (MsgListModel.Data.R1_MsgList) baseQuickAdapter.getItem(position);
                String url = item.getDetail().replaceAll("\\/", "/");
                String title = item.getMsgTitle();
                Log.i(TAG, "onSimpleItemClick: "+url);
                Intent intent = new Intent(MyMsgActivity.this, UserGuideActivity_.class);
                intent.putExtra("url",url);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        });

        // The first load starts before the refresh listener is set; if checkLogin fails, no
        // request is made and the list stays empty.
        getMsg();
        swipeRefresh.setOnRefreshListener(this);
    }

    private void getMsg() {
        if (!checkLogin()) {
            return;
        }
        apiHelper.getMsg(userId, getHttpUIDelegate(), "加载中", new ApiCallback<MsgListModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MsgListModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (null == data) {
                        return;
                    }
                    // Answers with any other code are ignored, so the list shown before stays in
                    // place.
                    if (data.code.equals(Config.API_CODE_OK)) {
                        List<MsgListModel.Data.R1_MsgList> msgList = data.getData().getR1_MsgList();

                        mRvMsg.setLayoutManager(new LinearLayoutManager(MyMsgActivity.this));
                        mAdapter = new MsgAdapter(R.layout.layout_msg_item, msgList);

                        mRvMsg.setAdapter(mAdapter);
                    }
                }


            }
        });
    }


    @Override
    public void onRefresh() {
        getMsg();
        // The spinner is stopped right after the request is sent, without waiting for the answer.
        swipeRefresh.setRefreshing(false);
    }

    public class MsgAdapter extends BaseQuickAdapter<MsgListModel.Data.R1_MsgList, BaseRvViewHolder> {

        public MsgAdapter(int layoutResId, List<MsgListModel.Data.R1_MsgList> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseRvViewHolder createBaseViewHolder(View itemview) {
            return new BaseRvViewHolder(itemview);
        }

        @Override
        protected void convert(BaseRvViewHolder baseViewHolder, MsgListModel.Data.R1_MsgList msg) {
            baseViewHolder.setText(R.id.tv_msg_title, msg.getMsgTitle())
                    .setText(R.id.tv_msg_intro, msg.getMsgIntro());
            baseViewHolder.setBigImageURL(R.id.iv_msg,msg.getImgUrl().replaceAll("\\/","/"));
        }
    }


}
