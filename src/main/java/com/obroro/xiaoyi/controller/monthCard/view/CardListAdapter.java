/*
 * Binds month-card records to fixed-size card views in a list. The constructor sizes the cards
 * once from the screen width. convert applies that size to each item and shows either the
 * remaining free days or an expired label, enabling the item only while days remain.
 */
package com.obroro.xiaoyi.controller.monthCard.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.controller.monthCard.model.CardRecordModel;

import java.util.List;

public class CardListAdapter extends BaseQuickAdapter <CardRecordModel.DataBean.RecordBean,BaseViewHolder>{
    int cardWidth,cardHeight;
    Resources resources;

    private View.OnClickListener onclickListener;

    public CardListAdapter(List<CardRecordModel.DataBean.RecordBean> data,Context context) {
        super(R.layout.item_card_list, data);
        CardListShow cardListShow=new CardListShow(context);
        resources=context.getResources();
        // Passing -1 makes calculateCardSize use its default height-to-width ratio, and the margin
        // dimension is subtracted from both sides.
        int[] cardSize=cardListShow.calculateCardSize((int) resources.getDimension(R.dimen.horizontal_margin),-1);
        cardWidth= cardSize[0];
        cardHeight=cardSize[1];
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // The listener is attached only when a holder is created, so setOnclickListener must be
        // called before the list builds its views; later calls leave existing rows untouched.
        if (onclickListener!=null)
            view.setOnClickListener(onclickListener);
        return super.createBaseViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, CardRecordModel.DataBean.RecordBean bean) {
        View convertView=helper.convertView;
        ViewGroup.LayoutParams layoutParams=convertView.getLayoutParams();
        layoutParams.width=cardWidth;
        layoutParams.height=cardHeight;
        convertView.setLayoutParams(layoutParams);
        int dayLeft=bean.getTimeDay();
        // A disabled Android view does not fire its click listener, so expired cards with zero or
        // negative days ignore taps.
        if (dayLeft>0){
            helper.setText(R.id.tv_days,String.format("剩下（%s天）免费时间",dayLeft));
            helper.convertView.setEnabled(true);
        }else {
            helper.setText(R.id.tv_days,R.string.card_expire);
            helper.convertView.setEnabled(false);
        }
    }

    public void setOnclickListener(View.OnClickListener listener){
        onclickListener =listener;
    }
}
