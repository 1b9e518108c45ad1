/*
 * Buys month cards and reads them back through the card records, card bag and wallet, against the
 * test back end. One test pays a chosen card first by Alipay, which fails, then by WeChat, whose
 * payment the server is told of, and finds 30 days left everywhere. Another sees an empty record
 * list and a buy that is refused without a chosen card. The last makes 21 purchases and loads
 * three pages of records, one of them after a failed, retried request.
 */
package com.obroro.xiaoyi;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.xiaoyi.controller.main.MainActivity_;
import com.obroro.xiaoyi.controller.monthCard.BuyCardActivity;
import com.obroro.xiaoyi.controller.monthCard.BuyCardActivity_;
import com.obroro.xiaoyi.controller.monthCard.CardBagActivity_;
import com.obroro.xiaoyi.controller.monthCard.CardListActivity_;
import com.obroro.xiaoyi.controller.monthCard.PayCardActivity_;
import com.obroro.xiaoyi.controller.wallet.MyWalletActivity_;
import com.obroro.xiaoyi.controller.wallet.PayResultActivity_;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MonthCardJobTest extends JobTest {

    @Test
    public void chosenCardUnpaidByAlipayThenPaidByWeChatGivesDaysLeft() {
        // Each test logs in a phone number no other test uses, since the back end keeps its
        // records for the whole run.
        login("13800003100");
        MainActivity_ main = start(MainActivity_.class);
        ViewPager pictures = main.findViewById(R.id.vp_pics);
        // Waits until the pager holds views and all three ads before tapping the first picture.
        waitUntil(() -> pictures.getChildCount() > 0 && pictures.getAdapter().getCount() == 3);
        pictures.getChildAt(0).performClick();
        // Robolectric does not launch the screen the tap asked for, so it is built here from the
        // recorded intent.
        BuyCardActivity_ buy = start(BuyCardActivity_.class, shadowOf(main).getNextStartedActivity());
        RecyclerView cards = buy.findViewById(R.id.rv_buy_card);
        waitUntil(() -> cards.getChildCount() == 3);
        assertEquals("购买月卡", text(buy, R.id.tv_title));
        // The three offers in list order, each with its days and price.
        assertEquals("30天\n￥20.00\n90天\n￥50.00\n180天\n￥90.00\n", visibleTexts(cards));
        cards.getChildAt(0).performClick();
        assertEquals("轻松畅骑30天", text(buy, R.id.tv_days));

        buy.findViewById(R.id.buy_card_confirm).performClick();
        PayCardActivity_ pay = start(PayCardActivity_.class, shadowOf(buy).getNextStartedActivity());
        ((RadioButton) pay.findViewById(R.id.rb_alipay)).setChecked(true);
        // Under test the Alipay payment does not go through, and the pay screen finishes after
        // starting the result screen.
        waitUntil(pay::isFinishing);
        PayResultActivity_ result = start(PayResultActivity_.class, shadowOf(pay).getNextStartedActivity());
        assertTrue(visibleTexts(result.getWindow().getDecorView()).startsWith("支付结果\n支付失败\n支付类型\n购买月卡\n支付方式\n支付宝\n支付金额\n¥20.00\n"));

        // The same buy screen still has the 30-day card chosen, so confirming again orders the
        // same card.
        buy.findViewById(R.id.buy_card_confirm).performClick();
        PayCardActivity_ weChat = start(PayCardActivity_.class, shadowOf(buy).getNextStartedActivity());
        ((RadioButton) weChat.findViewById(R.id.rb_weixin)).setChecked(true);
        // Without WeChat installed the app toasts, yet the order is placed; its number, cached
        // under wx_order_no, must have been reported to the server as paid.
        waitUntil(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.paymentNotified(ACache.get(weChat).getAsString("wx_order_no")));
        // WeChat's return to the app is played by starting its entry screen directly with the
        // intent from WalletJobTest.weChatPaid; the amount shows once loaded.
        WXPayEntryActivity paid = start(WXPayEntryActivity.class, WalletJobTest.weChatPaid());
        waitUntil(() -> text(paid, R.id.tv_amount).equals("¥20.00"));
        assertEquals("购买月卡", text(paid, R.id.tv_type));
        // Confirming the paid screen starts the card records screen, built below from that intent.
        paid.findViewById(R.id.btn_confirm).performClick();

        CardListActivity_ records = start(CardListActivity_.class, shadowOf(paid).getNextStartedActivity());
        RecyclerView list = records.findViewById(R.id.rv_card_list);
        // The days-left label is hidden until the records have loaded.
        waitUntil(() -> records.findViewById(R.id.day_left_show).getVisibility() == View.VISIBLE);
        assertEquals("月卡", text(records, R.id.tv_title));
        assertEquals("月卡剩余30天", text(records, R.id.day_left_show));
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("月卡\n剩下（30天）免费时间\n", visibleTexts(list));
        list.getChildAt(0).performClick();
        // Tapping a record opens the card bag with that card's days.
        CardBagActivity_ bag = start(CardBagActivity_.class, shadowOf(records).getNextStartedActivity());
        assertEquals("我的卡包", text(bag, R.id.tv_title));
        assertEquals("剩余30天", text(bag, R.id.tv_card_bag_status));
        assertEquals("轻松畅骑30天", text(bag, R.id.day_total));

        MyWalletActivity_ wallet = start(MyWalletActivity_.class);
        // The wallet shows the same 30 days left as the records and the bag.
        assertEquals("剩下(30)天免费时间", text(wallet, R.id.card_status));
    }

    @Test
    public void noRecordsShowEmptyAndBuyingNeedsAChosenCard() {
        login("13800003110");
        MyWalletActivity_ wallet = start(MyWalletActivity_.class);
        // A user without cards sees this wallet status once the wallet has loaded.
        waitUntil(() -> text(wallet, R.id.card_status).equals("未购买月卡"));
        wallet.findViewById(R.id.layout_month_card).performClick();
        CardListActivity_ records = start(CardListActivity_.class, shadowOf(wallet).getNextStartedActivity());
        RecyclerView list = records.findViewById(R.id.rv_card_list);
        // With no records, the list shows only its empty view, and the days-left label stays
        // hidden.
        waitUntil(() -> visibleTexts(list).equals("暂无记录\n"));
        assertEquals(View.GONE, records.findViewById(R.id.day_left_show).getVisibility());

        records.findViewById(R.id.btn_buy).performClick();
        Intent next = shadowOf(records).getNextStartedActivity();
        // With no card, the buy screen is told there are 0 days left; -1 would mean the extra is
        // missing.
        assertEquals(0, next.getIntExtra(BuyCardActivity.KEY_DAY_LEFT, -1));
        BuyCardActivity_ buy = start(BuyCardActivity_.class, next);
        buy.findViewById(R.id.buy_card_confirm).performClick();
        // Confirming without choosing a card only toasts and starts no screen.
        assertEquals("请选择月卡", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void cardRecordsLoadEveryPageAlsoAfterAFailedOne() {
        login("13800003120");
        BuyCardActivity_ buy = start(BuyCardActivity_.class);
        RecyclerView cards = buy.findViewById(R.id.rv_buy_card);
        waitUntil(() -> cards.getChildCount() == 3);
        cards.getChildAt(0).performClick();
        buy.findViewById(R.id.buy_card_confirm).performClick();
        // One order intent is reused for each of the 21 purchases.
        Intent order = shadowOf(buy).getNextStartedActivity();
        // twenty-one cards: three pages of records
        for (int i = 0; i < 21; i++) {
            // Reset each round so the wait sees this round's toast, not the previous one.
            ShadowToast.reset();
            PayCardActivity_ pay = start(PayCardActivity_.class, order);
            ((RadioButton) pay.findViewById(R.id.rb_weixin)).setChecked(true);
            waitUntil(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
            // Each round's order must reach the server as paid, otherwise there would be fewer
            // than 21 records.
            assertTrue(server.paymentNotified(ACache.get(pay).getAsString("wx_order_no")));
        }

        CardListActivity_ records = start(CardListActivity_.class);
        RecyclerView list = records.findViewById(R.id.rv_card_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The first page holds 10 records.
        waitUntil(() -> adapter.getData().size() == 10);
        // the phone is offline when the list asks for its second page
        Runnable backOnline = offline(records);
        // Scrolling past the tenth record makes the list ask for the next page.
        list.scrollToPosition(10);
        // The failed request leaves a retry row at the end of the list.
        waitUntil(() -> visibleTexts(list).endsWith("加载失败，点击重试\n"));
        backOnline.run();
        // Position 10 is that retry row; tapping it asks for the second page again, now online.
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        waitUntil(() -> adapter.getData().size() == 20);
        list.scrollToPosition(20);
        // The third page holds only the 21st record.
        waitUntil(() -> adapter.getData().size() == 21);
        idle(500);
        // Half a second after the last page, the adapter still counts only the 21 records, so no
        // loading row stays after the end.
        assertEquals(21, adapter.getItemCount());
    }
}
