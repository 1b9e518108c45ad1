/*
 * Shows a card panel sized to the screen, a list of fixed statements, and the card's remaining and
 * total days. The card figures come from a Bundle stored under keyCardSituation. That Bundle is
 * read either from the launching intent after login or from the result of the BuyCardActivity_
 * screen started by goToCardList. showCardInfo keeps the remaining days in day, and pressing back
 * returns them as a result whenever day is positive.
 */
package com.obroro.xiaoyi.controller.monthCard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.common.quickadapter.BaseViewHolder;
import com.obroro.xiaoyi.model.LoginModel;
import com.obroro.xiaoyi.util.DisplayUtil;
import com.obroro.xiaoyi.util.StatusUtil;
import com.obroro.xiaoyi.util.WindowInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_card_bag)
public class CardBagActivity extends BaseBackActivity {

    private TextView tvCardStatus;
    /**
     * Remaining days; stays -1 until showCardInfo reads a bundle.
     */
    private int day = -1;
    final int requestBuy = 0;

    @ViewById(R.id.day_total)
    TextView tvDayTotal;

    @AfterViews
    void initUi() {
        StatusUtil.setStatus(this,getResources().getColor(R.color.white),true);
        ConstraintLayout cardShowView = (ConstraintLayout)findViewById(R.id.card_show_view);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.card_bag_recycler_view);
        tvCardStatus = (TextView) findViewById_(R.id.tv_card_bag_status);

        initCardSize(cardShowView,this);
        initRecyclerView(recyclerView);

        // Card info from the launching intent is shown only on the logged-in path, because only
        // showLogin reads it.
        if(checkLogin()) {
            showLogin(null);
        }else {
            showLogOut();
        }
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 10 dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new RecyclerViewDecoration(DisplayUtil.dip2px(this,10)));

        recyclerView.setAdapter(new RecyclerViewAdapter(this));
    }

    /**
     * Width is the screen width minus the card margin on both sides, and height keeps a 0.47
     * ratio. For example, a 1080 px screen with a 48 px margin gives 1080 - 96 = 984 wide and 462
     * high after truncation. The LinearLayout params assume the view's parent is a LinearLayout.
     */
    public static void initCardSize(View view,Context context) {

        WindowInfo windowInfo = new WindowInfo(context);
        int width = (int)(windowInfo.getWidth() - context.getResources().getDimension(R.dimen.card_bag_card_horizontal) * 2.0F);
        int height = (int)(width * 0.47);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int)(view.getResources().getDimension(R.dimen.vertical_margin));
        view.setLayoutParams(params);
    }

    /**
     * Shows the entries of the card_bag_statement array, one item per entry.
     */
    private static class RecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private LayoutInflater inflater;
        private String[] statement;
        private Context context;
        RecyclerViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            statement = context.getResources().getStringArray(R.array.card_bag_statement);
            this.context = context;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(context,inflater.inflate(R.layout.item_card_bag_statement,null));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {

            // Keeps a position past the array's end from indexing out of bounds.
            if(position >= statement.length) {
                return;
            }

            String des = statement[position];
            holder.setText(R.id.tv_card_bag_statement,des);
        }

        @Override
        public int getItemCount() {
            return statement.length;
        }
    }

    /////decoration
    private static class RecyclerViewDecoration extends RecyclerView.ItemDecoration{

        private int space;

        RecyclerViewDecoration(int decorationSpace) {
            this.space = decorationSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item but the first gets a top gap, so space appears only between statements.
            int position = parent.getChildLayoutPosition(view);
            if(position != 0){
                outRect.top = space;
            }
        }

    }


    @Override
    protected void showLogin(LoginModel.Data loginBean) {
        super.showLogin(loginBean);
        Intent fromHome = getIntent();
        if(fromHome.hasExtra(keyCardSituation)) {
            showCardInfo(fromHome);
        }
    }

    /**
     * Key used both for the Bundle read in showCardInfo and for the int extra returned on back.
     */
    public static String keyCardSituation = "3";

    @Override
    public void onBackPressed() {
        // No result is set when no positive day count was seen, so the caller receives the default
        // result.
        if(day > 0) {
            setResult(RESULT_OK,new Intent().putExtra(keyCardSituation,day));
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful purchase updates the display; other results leave it as it was.
        if(requestCode == requestBuy && resultCode == RESULT_OK) {
            showCardInfo(data);
        }
    }

    private void goToCardList() {
        startActivityForResult(new Intent(this, BuyCardActivity_.class),requestBuy);
    }

    private void showCardInfo(Intent data) {

        if(data == null) {
            return;
        }

        if(data.hasExtra(keyCardSituation)) {
            // The extra must be a Bundle holding "dayLeft" and "day" ints, and missing keys read
            // as 0.
            Bundle bundle = data.getBundleExtra(keyCardSituation);

            /*
            *show how many days's left;
            */
            day = bundle.getInt("dayLeft",0);
            Log.i("mTag", "initCardSituation: show card situation " + day);
            // With zero or fewer days left, the status view keeps its layout text.
            if(day > 0) {
                final String fix = getString(R.string.card_bag_state_left);
                // Replaces "*" in the card_bag_state_left template with the remaining day count,
                // e.g. 12.
                tvCardStatus.setText(fix.replace("*",String.valueOf(day)));
            }
            final int total = bundle.getInt("day");
            // Total days go into the same header template BuyCardActivity uses, e.g. a total of
            // 90.
            tvDayTotal.setText(String.format("轻松畅骑%s天",total));
        }

    }

}
