/*
 * Drives the wallet screens end to end under Robolectric against the server the tests run: it logs
 * users in, verifies their identity, taps real views, waits for the server's answers and then
 * checks the text the screens show. Robolectric starts no activity by itself, so each click that
 * opens a screen is followed by starting that screen from the intent the click recorded. Real
 * payment cannot happen here: Alipay always answers cancelled, and payByWeChat lets the app fail
 * to find WeChat and then marks the order paid on the server. Each test uses its own phone
 * numbers, and redeem, payByWeChat and verify each wait for their own effect before returning.
 */
package com.obroro.xiaoyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.xiaoyi.controller.map.MyCustomDialog;
import com.obroro.xiaoyi.controller.my.IdentityVerifyActivity_;
import com.obroro.xiaoyi.controller.my.InviteFriendActivity_;
import com.obroro.xiaoyi.controller.my.MyCouponActivity_;
import com.obroro.xiaoyi.controller.wallet.BalanceActivity;
import com.obroro.xiaoyi.controller.wallet.BalanceActivity_;
import com.obroro.xiaoyi.controller.wallet.DepositDetailActivity_;
import com.obroro.xiaoyi.controller.wallet.MyWalletActivity_;
import com.obroro.xiaoyi.controller.wallet.RechargeActivity_;
import com.obroro.xiaoyi.controller.wallet.RefundActivity_;
import com.obroro.xiaoyi.controller.wallet.RefundDetailActivity_;
import com.obroro.xiaoyi.controller.wallet.WalletDetailActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.CreateOrderModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.pref.UserPreferences;
import com.obroro.xiaoyi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletJobTest extends JobTest {

    @Test
    public void rechargeUnpaidByAlipayThenPaidByWeChatShowsInWalletAndDetails() {
        login("13800003000");
        verify("13800003000");
        MyWalletActivity_ wallet = start(MyWalletActivity_.class);
        wallet.findViewById(R.id.layout_balance).performClick();
        // The click only records the intent; starting BalanceActivity_ from it makes the screen
        // receive the same extras the wallet put in.
        BalanceActivity_ balance = start(BalanceActivity_.class, shadowOf(wallet).getNextStartedActivity());
        // The pay button is enabled only once the balance screen has loaded, so a click before
        // that would do nothing.
        waitUntil(() -> balance.findViewById(R.id.balance_pay).isEnabled());
        balance.findViewById(R.id.balance_pay).performClick();
        RechargeActivity_ recharge = start(RechargeActivity_.class, shadowOf(balance).getNextStartedActivity());
        RecyclerView amounts = recharge.findViewById(R.id.rv_check);
        // Four preset amounts are shown; the third child is the 50 yuan one that the assertion
        // below finds.
        waitUntil(() -> amounts.getChildCount() == 4);
        assertTrue(visibleTexts(amounts).contains("50.0元\n赠送5.0元\n"));
        tap(amounts, amounts.getChildAt(2));
        recharge.findViewById(R.id.layout_alipay).performClick();
        recharge.findViewById(R.id.btn_pay).performClick();
        // The Alipay PayTask here always returns resultStatus 6001, so the order stays unpaid,
        // this failure toast shows, and the screen stays open.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recharge.isFinishing());

        // six recharges of 50 with their gifts: twelve rows, two pages of details
        recharge.findViewById(R.id.layout_weixin).performClick();
        for (int i = 0; i < 6; i++) {
            payByWeChat(recharge);
        }
        // WeChat cannot call back here, so the result screen is started with the intent that
        // weChatPaid builds; it shows the amount of the last order, 50.
        WXPayEntryActivity result = start(WXPayEntryActivity.class, weChatPaid());
        waitUntil(() -> text(result, R.id.tv_amount).equals("¥50.00"));
        assertTrue(visibleTexts(result.getWindow().getDecorView()).startsWith("支付结果\n支付成功\n支付类型\n充值\n支付方式\n微信\n"));
        result.findViewById(R.id.btn_confirm).performClick();
        MyWalletActivity_ back = start(MyWalletActivity_.class, shadowOf(result).getNextStartedActivity());
        // Six paid recharges of 50 plus a gift of 5 each give 6 × 55 = 330; the unpaid Alipay
        // order adds nothing.
        waitUntil(() -> text(back, R.id.tv_balance).equals("330.00元"));

        // The balance screen opened earlier is still alive, so its detail link can still be
        // clicked.
        balance.findViewById(R.id.tv_detail).performClick();
        WalletDetailActivity_ detail = start(WalletDetailActivity_.class, shadowOf(balance).getNextStartedActivity());
        View expenseLayout = detail.findViewById(R.id.real_content);
        waitUntil(() -> expenseLayout.findViewById(R.id.fragment_detail) != null);
        ((RadioButton) detail.findViewById(R.id.rb_pay)).setChecked(true);
        View payLayout = detail.findViewById(R.id.pay_layout);
        waitUntil(() -> payLayout.findViewById(R.id.fragment_detail) != null);
        RecyclerView pays = payLayout.findViewById(R.id.fragment_detail);
        // The 11 items are the ten rows of the first page plus the adapter's load-more row; the
        // twelve rows fill one page and two rows of a second.
        waitUntil(() -> pays.getAdapter() != null && pays.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, expenseLayout.getVisibility());
        assertTrue(visibleTexts(pays).startsWith("充值赠送\n"));
        assertTrue(visibleTexts(pays).contains("¥5.00\n微信APP充值\n"));
        // scrolled to its end, the list asks for the next page
        pays.scrollToPosition(10);
        waitUntil(() -> ((BaseQuickAdapter) pays.getAdapter()).getData().size() == 12);
        ((RadioButton) detail.findViewById(R.id.rb_expense)).setChecked(true);
        // Switching tabs takes effect only after the main looper runs.
        idle(100);
        assertEquals(View.VISIBLE, expenseLayout.getVisibility());
        assertEquals(View.GONE, payLayout.getVisibility());
    }

    @Test
    public void unverifiedUserMayNotRecharge() {
        login("13800003010");
        BalanceActivity_ balance = start(BalanceActivity_.class);
        waitUntil(() -> balance.findViewById(R.id.balance_pay).isEnabled());
        balance.findViewById(R.id.balance_pay).performClick();
        // The dialog says the user has not finished identity verification; this user never went
        // through verify.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还没有完成实名认证"));
        // Null shows that the refused recharge opened no screen.
        assertEquals(null, shadowOf(balance).getNextStartedActivity());
    }

    @Test
    public void depositRefundIsAskedThenCancelled() {
        login("13800003020");
        verify("13800003020");
        MyWalletActivity_ wallet = start(MyWalletActivity_.class);
        idle(500);
        assertEquals(View.GONE, wallet.findViewById(R.id.layout_deposit).getVisibility());
        // a verified user needs no deposit, and the balance screen is told so
        wallet.findViewById(R.id.layout_balance).performClick();
        // This reads and also consumes the intent, so a later getNextStartedActivity on the wallet
        // will not return it.
        assertTrue(shadowOf(wallet).getNextStartedActivity().getBooleanExtra(BalanceActivity.keyNoDeedDeposit, false));
        // a deposit paid before: no screen of the app takes one now
        String[] orderNo = new String[1];
        // The order is made through the app's own API helper and the wallet's HTTP delegate, since
        // no screen of the app offers a deposit to a verified user.
        wallet.apiHelper.createOrder(new UserPreferences(wallet).userId().get(), "99.00", 3, "3", "", wallet.getHttpUIDelegate(), "", new ApiCallback<CreateOrderModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CreateOrderModel data) {
                orderNo[0] = data.getData().getR2_OrderNo();
            }
        });
        waitUntil(() -> orderNo[0] != null);
        assertTrue(server.paymentNotified(orderNo[0]));

        // A fresh wallet screen loads again and now finds the paid deposit, so the deposit row
        // becomes visible.
        MyWalletActivity_ paid = start(MyWalletActivity_.class);
        waitUntil(() -> paid.findViewById(R.id.layout_deposit).getVisibility() == View.VISIBLE);
        assertEquals("99.00元", text(paid, R.id.deposit_amount));
        paid.findViewById(R.id.layout_deposit).performClick();
        DepositDetailActivity_ deposit = start(DepositDetailActivity_.class, shadowOf(paid).getNextStartedActivity());
        ViewGroup screen = deposit.findViewById(R.id.layout_balance);
        // The refund button is the last child of the deposit screen's layout.
        Button button = (Button) screen.getChildAt(screen.getChildCount() - 1);
        waitUntil(button::isEnabled);
        assertEquals("退押金", button.getText().toString());
        button.performClick();
        // Waiting for MyCustomDialog keeps the test from clicking the confirm button of an older
        // dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyCustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        waitUntil(() -> "退押金申请完成".equals(ShadowToast.getTextOfLatestToast()));
        // The deposit screen started the refund screen for a result; that result is fed back by
        // hand further down.
        ShadowActivity.IntentForResult next = shadowOf(deposit).getNextStartedActivityForResult();
        assertEquals(RefundActivity_.class.getName(), next.intent.getComponent().getClassName());

        RefundActivity_ refund = start(RefundActivity_.class, next.intent);
        refund.findViewById(R.id.tv_check_detail).performClick();
        RefundDetailActivity_ records = start(RefundDetailActivity_.class, shadowOf(refund).getNextStartedActivity());
        RecyclerView list = records.findViewById(R.id.list_refund);
        // Two rows: the pending refund and the WeChat recharge that paid the deposit.
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(visibleTexts(list).startsWith("退款至微信APP\n"));
        assertTrue(visibleTexts(list).contains("¥99.00\n押金退还\n充值自微信APP\n"));

        refund.findViewById(R.id.btn_cancel_refund).performClick();
        waitUntil(refund::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // pulled down, the records show the refund gone
        pullDown(records.findViewById(R.id.swipeRefresh));
        // After the cancel, only the recharge row remains.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(visibleTexts(list).startsWith("充值自微信APP\n"));
        // This plays the refund screen's RESULT_OK back to the deposit screen, which then enables
        // the refund button again.
        shadowOf(deposit).receiveResult(next.intent, Activity.RESULT_OK, null);
        waitUntil(button::isEnabled);
        assertEquals("退押金", button.getText().toString());
    }

    @Test
    public void redeemedCodesGiveCouponsPagedAndCountedInWallet() {
        login("13800003030");
        InviteFriendActivity_ invite = start(InviteFriendActivity_.class);
        // The invitation code shows as six characters of 0 to 9 and A to F once the inviter's
        // screen has loaded.
        waitUntil(() -> text(invite, R.id.tv_invitation).matches("[0-9A-F]{6}"));
        String code = text(invite, R.id.tv_invitation);

        login("13800003031");
        MyCouponActivity_ mine = start(MyCouponActivity_.class);
        RecyclerView list = mine.findViewById(R.id.rv_coupon);
        waitUntil(() -> visibleTexts(list).equals("暂无优惠券记录\n"));
        mine.findViewById(R.id.btn_exchange).performClick();
        // A click with nothing typed answers with an empty-code toast before any redemption is
        // made.
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());
        redeem(mine, "000000", "邀请码不存在");
        redeem(mine, code, "兑换成功");
        waitUntil(() -> visibleTexts(list).startsWith("30\n免费骑行时长\n骑行优惠券\n有效期至："));
        // The same user may redeem a code only once.
        redeem(mine, code, "您已兑换过邀请码");
        // The loop covers phones 13800003032 to 13800003051, which is 20 users; with 13800003031
        // that makes 21 redemptions of the inviter's code.
        for (int i = 32; i <= 51; i++) {
            login("138000030" + i);
            redeem(start(MyCouponActivity_.class), code, "兑换成功");
        }

        login("13800003030");
        MyWalletActivity_ wallet = start(MyWalletActivity_.class);
        wallet.findViewById(R.id.layout_coupon).performClick();
        ShadowActivity.IntentForResult next = shadowOf(wallet).getNextStartedActivityForResult();
        MyCouponActivity_ coupons = start(MyCouponActivity_.class, next.intent);
        RecyclerView pages = coupons.findViewById(R.id.rv_coupon);
        // 11 items are ten coupons plus the load-more row, with 21 coupons in all.
        waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 11);
        List<?> rows = ((BaseQuickAdapter) pages.getAdapter()).getData();
        pages.scrollToPosition(10);
        waitUntil(() -> rows.size() > 10);
        pages.scrollToPosition(20);
        waitUntil(() -> rows.size() > 20);
        // The idle gives a fourth page the chance to load if the list asked for one; the count
        // must stay at 21.
        idle(500);
        assertEquals(21, rows.size());
        ShadowActivity shadow = shadowOf(coupons);
        // The coupon screen's result goes back to the wallet as Android would return it, and the
        // wallet updates its coupon count from it.
        shadowOf(wallet).receiveResult(next.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("21张", text(wallet, R.id.tv_coupon_count));
    }

    @Test
    public void typedAmountIsPaidAndDetailsPageAgainOnlineAndRefreshFromTheTop() {
        login("13800003095");
        verify("13800003095");
        RechargeActivity_ recharge = start(RechargeActivity_.class);
        RecyclerView amounts = recharge.findViewById(R.id.rv_check);
        waitUntil(() -> amounts.getChildCount() == 4);
        // ten recharges of 50 with their gifts, then a typed amount: 21 rows, three pages of details
        tap(amounts, amounts.getChildAt(2));
        for (int i = 0; i < 10; i++) {
            payByWeChat(recharge);
        }
        // tapped again, 50 is unchecked: nothing to pay until an amount is typed
        tap(amounts, amounts.getChildAt(2));
        // The reset keeps the earlier WeChat toast from being read as this click's answer.
        ShadowToast.reset();
        recharge.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择或输入支付金额", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.et_amount, "12.5");
        payByWeChat(recharge);
        MyWalletActivity_ wallet = start(MyWalletActivity_.class);
        // Ten recharges of 55 are 550, and the typed 12.50 brings the balance to 562.50; no gift
        // is added for the typed amount.
        waitUntil(() -> text(wallet, R.id.tv_balance).equals("562.50元"));

        WalletDetailActivity_ detail = start(WalletDetailActivity_.class);
        ((RadioButton) detail.findViewById(R.id.rb_pay)).setChecked(true);
        View payLayout = detail.findViewById(R.id.pay_layout);
        waitUntil(() -> payLayout.findViewById(R.id.fragment_detail) != null);
        RecyclerView pays = payLayout.findViewById(R.id.fragment_detail);
        waitUntil(() -> pays.getAdapter() != null && pays.getAdapter().getItemCount() == 11);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) pays.getAdapter();
        // offline, the end of the list asks in vain; online again, a tap on it gets the second page
        Runnable backOnline = offline(detail);
        pays.scrollToPosition(10);
        // The load-more row shows that loading failed and asks for a tap to retry.
        waitUntil(() -> visibleTexts(pays).endsWith("加载失败，请点我重试\n"));
        backOnline.run();
        // Position 10 is the load-more row, and a tap on it retries the second page.
        pays.findViewHolderForAdapterPosition(10).itemView.performClick();
        waitUntil(() -> rows.getData().size() == 20);
        // pulled down at the top, the list starts again from the first page
        pays.scrollToPosition(0);
        idle(100);
        pullDown(payLayout.findViewById(R.id.fragment_refresh));
        // The refresh replaces the 20 loaded rows with the first page of 10.
        waitUntil(() -> rows.getData().size() == 10);
        assertTrue(visibleTexts(pays).contains("¥12.50\n"));
    }

    /** Pulls a list down from its top and lets go, as a finger does to refresh it. */
    static void pullDown(View layout) {
        float x = layout.getWidth() / 2f;
        // The steps are y = 10, 60, …, 310: a DOWN, five MOVEs and an UP, a drag of 300 px.
        for (int y = 10; y <= 310; y += 50) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 310 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Down time and event time are both 0; only the action and position matter to the
            // layout.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        // This lets the refresh request and the spinner's animation run.
        idle(1000);
        // Robolectric runs the spinner's animation, but only a drawn frame tells the spinner that it ended
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(layout, "mCircleView"), "onAnimationEnd");
        idle(100);
    }

    static void redeem(MyCouponActivity_ coupons, String code, String answer) {
        // The reset is needed because repeated redemptions answer with the same toast text, so an
        // old toast would end the wait at once.
        ShadowToast.reset();
        type(coupons, R.id.et_invitation, code);
        coupons.findViewById(R.id.btn_exchange).performClick();
        waitUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pays by WeChat on the recharge screen; WeChat is not installed here, so the test marks the order paid. */
    static void payByWeChat(RechargeActivity_ recharge) {
        ShadowToast.reset();
        recharge.findViewById(R.id.btn_pay).performClick();
        // The button being enabled again shows that the recharge screen has finished handling the
        // order it created.
        waitUntil(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()) && recharge.findViewById(R.id.btn_pay).isEnabled());
        // The recharge screen kept the order number in ACache under wx_order_no; the server marks
        // that order paid and reports true.
        assertTrue(server.paymentNotified(ACache.get(recharge).getAsString("wx_order_no")));
    }

    /** What WeChat hands to its result screen after the user paid. */
    static Intent weChatPaid() {
        PayResp resp = new PayResp();
        // In the WeChat SDK, 0 as errCode means the payment succeeded.
        resp.errCode = 0;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=wx";
        int sdk = 0x27000D00;
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", sdk);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras);
    }

    /** Verifies the user's identity on the identity screen, with an ID number made from the phone. */
    static void verify(String phone) {
        // The phone's last five digits follow a fixed region code and birth year and month, which
        // makes 17 digits; phones with different last five digits therefore give different
        // numbers.
        String id = "110101199001" + phone.substring(6);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // This is the weighted sum for the check character of an 18-digit identity number. For
        // 13800003000 the ID is 11010119900103000, and the sum comes to 114.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        IdentityVerifyActivity_ verify = start(IdentityVerifyActivity_.class);
        type(verify, R.id.et_realname, "张三");
        // 114 % 11 = 4, and index 4 of "10X98765432" is 8, so the full number ends in 8.
        type(verify, R.id.et_idcard, id + "10X98765432".charAt(sum % 11));
        verify.findViewById(R.id.btn_confirm).performClick();
        waitUntil(verify::isFinishing);
    }
}
