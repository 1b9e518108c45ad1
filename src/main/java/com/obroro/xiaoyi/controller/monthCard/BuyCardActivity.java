/*
 * Lets the user pick a riding-card plan from a server-fetched list and hands the choice to the
 * payment screen. The grid adapter reports each tap through IClick. That callback stores the
 * tapped position and a month count in selectedPosition and selectedDescription and refreshes the
 * day header. The confirm button reads that shared state, together with list, to build the
 * PayCardActivity_ request. The grid stays empty until requestDisplayInfo's callback fills both
 * the activity's list and the adapter, and when payment returns RESULT_OK its result intent is
 * passed back unchanged and this screen closes.
 */
package com.obroro.xiaoyi.controller.monthCard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.monthCard.model.CardListModel;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.LoginModel;
import com.obroro.xiaoyi.util.StatusUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_buy_card)
public class BuyCardActivity extends BaseBackActivity {

    /**
     * Looked up by hand in initUi rather than injected, so it is null until that method runs.
     */
    RecyclerView rvCardInfo;
    @ViewById(R.id.tv_days)
    TextView tvDays;

    MyAdapter adapter = null;
    int selectedPosition;
    String selectedDescription;
    List<CardListModel.DataBean> list;
    int requestPay = 0;
    /**
     * Stays -1 when the launching intent carried no KEY_DAY_LEFT extra.
     */
    int dayHaveLeft = -1;
    /**
     * Intent extra key under which a caller may pass the remaining card days as an int.
     */
    public static String KEY_DAY_LEFT = "KEY_DAY_LEFT";
    /**
     * Runs after the layout is injected, so tvDays is ready for the showDays call below.
     */
    @AfterViews
    void initUi() {
        StatusUtil.setStatus(this,getResources().getColor(R.color.white),true);
        rvCardInfo = (RecyclerView) findViewById(R.id.rv_buy_card);
        View cardShowView = findViewById(R.id.card_show_view);
        CardBagActivity.initCardSize(cardShowView,this);

        //buy card onclick
        findViewById(R.id.buy_card_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields keep their reset values until the first grid tap, so confirming
                // earlier only shows a prompt.
                if(selectedPosition == -1 || selectedDescription == null) {
                    toast(R.string.subhead_buy_card);
                } else {
                    // Price and id are read from the list entry at the tapped position, so list
                    // must be the same list the adapter shows.
                    startActivityForResult(new Intent(BuyCardActivity.this, PayCardActivity_.class)
                            .putExtra(PayCardActivity.keyDescription,selectedDescription)
                            .putExtra(PayCardActivity.keyPrice,list.get(selectedPosition).getPrice())
                            .putExtra(PayCardActivity.keyOrderId,list.get(selectedPosition).getId()), requestPay);
                }
            }
        });

        // Two columns, and MyDecoration is given the same count so its spacing matches the grid.
        rvCardInfo.setLayoutManager(new GridLayoutManager(this, 2));
        rvCardInfo.addItemDecoration(new MyDecoration(2,(int)getResources().getDimension(R.dimen.buy_card_verical),(int)getResources().getDimension(R.dimen.buy_card_horizontal)));
        adapter = new MyAdapter(this);
        adapter.setCallBack(new IClick() {
            @Override
            public void onClick(int position,String daysChosen) {
                selectedPosition = position;
                selectedDescription = String.valueOf(Integer.parseInt(daysChosen) / 30);
                showDays(daysChosen);
            }
        });
        rvCardInfo.setAdapter(adapter);

        // These resets run before any tap or network reply can arrive, because the listeners above
        // read the fields only when they fire.
        list = null;
        selectedPosition = -1;
        selectedDescription = null;

        Intent fromHome = getIntent();
        // Overwrites the -1 default only when the caller supplied the extra.
        if (fromHome.hasExtra(KEY_DAY_LEFT)){
            dayHaveLeft = fromHome.getIntExtra(KEY_DAY_LEFT,0);
        }

        // The header reads zero days until a plan is tapped.
        showDays("0");
        requestDisplayInfo();
    }

    /**
     * Puts the raw day count, not the month count, into a fixed header template.
     */
    private void showDays(String day) {
        tvDays.setText(String.format("轻松畅骑%s天",day));
    }


    /**
     * des[0] is the text before the first newline and gets the first style. The second style
     * covers everything from there to the end, including the newline and any later lines. With no
     * newline, the second span is empty.
     */
    private void initBuyCardDescription(TextView textDescription) {
        String rawDescription = getString(R.string.buy_card_description);
        String[] des = rawDescription.split("\n");
        if(des.length == 2) {
            Log.i("mTag","initBuyCardDescription: " + des[0] + "*" + des[1]);
        }else {
            Log.i("mTag","initBuyCardDescription: " + des[0]);
        }
        SpannableString spannableString = new SpannableString(rawDescription);
        spannableString.setSpan(new TextAppearanceSpan(this,R.style.BuyCardTextFirst),0,des[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this,R.style.BuyCardTextSecond),des[0].length()
                ,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textDescription.setText(spannableString);
    }

    /**
     * Spacing for the grid that puts gaps only between rows and between columns, never before the
     * top row or the left column.
     */
    private static class MyDecoration extends RecyclerView.ItemDecoration {

        private int col;
        private int verticalSpace;
        private int horizontalSpace;

        MyDecoration(int colms, int space, int horizontal) {
            if(colms == 0){
                return;
            }
            this.col = colms;
            this.verticalSpace = space;
            this.horizontalSpace = horizontal;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Traced with col = 2: items 2 and later get a top gap. Item 0 gets no left gap and
            // item 1 does ((1+1) % 2 = 0). Item 2 does not ((2+1) % 2 = 1) and item 3 does. So
            // only the right-hand column is shifted by horizontalSpace.
            int position = parent.getChildLayoutPosition(view);
            if(position >= col) {
                outRect.top = verticalSpace;
            }

            if((position != 0 && position < col) || (position + 1) % col != 1) {
                outRect.left = horizontalSpace;
            }
        }
    }


    /**
     * Grid adapter that renders each plan and highlights at most one item; selected is -1 until
     * the first tap.
     */
    private static class MyAdapter extends RecyclerView.Adapter {

        LayoutInflater inflater;
        List<CardListModel.DataBean> list;
        Context context;

        IClick callBack;

        String payUnit;
        String timeDescription;

        int selected;

        MyAdapter(Context context) {
            selected = -1;
            this.context = context;
            inflater = LayoutInflater.from(context);
            callBack = null;
            // card_time is a template whose "*" is replaced with the day count when binding, and
            // the currency text is prefixed to each price.
            timeDescription = context.getString(R.string.card_time);
            payUnit = (context.getString(R.string.currency));
        }

        public void setCallBack(IClick callBack) {
            this.callBack = callBack;
        }

        /**
         * Replaces the data and redraws every item; a null list shows an empty grid through
         * getItemCount.
         */
        public void setList(List<CardListModel.DataBean> list){
            this.list = list;
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(inflater.inflate(R.layout.item_buy_card, null));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            CardListModel.DataBean data = list.get(position);
            int day;

            try{
                // A non-numeric day from the server is rethrown as an unchecked exception, so
                // binding fails instead of showing the item.
                day = Integer.parseInt(data.getDay());
            }catch (NumberFormatException e){
                throw new RuntimeException("number format e from service day");
            }

            String time = timeDescription.replace("*",String.valueOf(day));
            // Rebuilt from the parsed int, so a server value like "090" reaches the callback as
            // "90" and the activity's own parse cannot fail.
            final String description = String.valueOf(day);
            String price = payUnit + data.getPrice();

            ((MyViewHolder)holder).setData(time,price);
            // Every bind sets the selected state explicitly, so a recycled holder never keeps the
            // highlight of an earlier item.
            if(selected == position) {
                holder.itemView.setSelected(true);
                ((MyViewHolder) holder).tvPrice.setSelected(true);
                ((MyViewHolder) holder).tvTime.setSelected(true);
            }else {
                holder.itemView.setSelected(false);
                ((MyViewHolder) holder).tvPrice.setSelected(false);
                ((MyViewHolder) holder).tvTime.setSelected(false);
            }
            // The listener is replaced on each bind. getAdapterPosition yields the holder's
            // position at tap time rather than the one captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callBack != null){
                        callBack.onClick(holder.getAdapterPosition(),description);
                    }
                    // The callback runs first, then the highlight moves and the full redraw clears
                    // the old one.
                    selected = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class MyViewHolder extends  RecyclerView.ViewHolder{

            TextView tvPrice;
            TextView tvTime;

            MyViewHolder(View itemView) {
                super(itemView);
                tvPrice = ((TextView)itemView.findViewById(R.id.tv_card_price));
                tvTime = ((TextView)itemView.findViewById(R.id.tv_card_time));
            }

            void setData(String time,String price) {

                // Leaves the previous texts in place when either value is missing.
                if(time == null || price == null) {
                    return;
                }
                tvTime.setText(time);
                tvPrice.setText(price);
            }
        }
    }

    /**
     * Carries the tapped position and its day count as text.
     */
    interface IClick {
        void onClick(int position,String description);
    }

    @Override
    protected void showLogin(LoginModel.Data loginBean) {
        super.showLogin(loginBean);
    }

    private void requestDisplayInfo(){
        // The callback acts only on a successful HTTP response with a body. A server code other
        // than API_CODE_OK shows the server message and leaves the grid unchanged.
        apiHelper.getCardList(getHttpUIDelegate(), getString(R.string.loading), new ApiCallback<CardListModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CardListModel data) {
                super.onApiCallback(response, data);
                if(response.isSuccessful()) {
                    if(data == null) {
                        return;
                    }

                    if(Config.API_CODE_OK.equals(data.getCode())) {
                        // The assignment makes the activity's list, used by the confirm button,
                        // the same object the adapter displays.
                        adapter.setList(list = data.getData());
                        adapter.setList(list);
                    } else {
                        toast(data.getCodeMsg());
                    }
                }
            }
        });
    }

    @Override
    protected void showLogOut() {
        super.showLogOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed payment is forwarded; any other result leaves this screen open for
        // another choice.
        if(requestCode == requestPay && resultCode == RESULT_OK) {
            setResult(RESULT_OK,data);
            finish();
        }
    }

}
