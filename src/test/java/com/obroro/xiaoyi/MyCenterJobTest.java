/*
 * Robolectric tests that walk the app's personal-center screens against the `server` back end:
 * identity verification, nickname, photo and phone changes, credit, routes, messages, invitations
 * and the center's links. A screen is reached by tapping a view and then starting the Activity
 * whose intent that tap produced, through `next` and `tap`, so a test moves from screen to screen
 * as a user would. State a screen depends on, such as a verified identity or a settled ride, is
 * made directly with ApiHelper requests through `api`, which blocks until the callback answers.
 * Finished screens hand their results back through `returnResult`, and `loginElsewhere` expires
 * this phone's token to drive the re-login paths.
 */
package com.obroro.xiaoyi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.controller.callcenter.AllQuestionActivity_;
import com.obroro.xiaoyi.controller.callcenter.UserServiceActivity_;
import com.obroro.xiaoyi.controller.login.LoginActivity_;

import com.obroro.xiaoyi.controller.main.MainActivity_;
import com.obroro.xiaoyi.controller.my.AboutCamelActivity_;
import com.obroro.xiaoyi.controller.my.ChangePhoneActivity_;
import com.obroro.xiaoyi.controller.my.CreditActivity_;
import com.obroro.xiaoyi.controller.my.CreditHistoryActivity_;
import com.obroro.xiaoyi.controller.my.HandbookActivity_;
import com.obroro.xiaoyi.controller.my.IdentityVerifyActivity_;
import com.obroro.xiaoyi.controller.my.InviteFriendActivity_;
import com.obroro.xiaoyi.controller.my.MyCenterActivity_;
import com.obroro.xiaoyi.controller.my.MyMsgActivity_;
import com.obroro.xiaoyi.controller.my.MyRouteActivity_;
import com.obroro.xiaoyi.controller.my.NicknameActivity_;
import com.obroro.xiaoyi.controller.my.PersonalDataActivity_;
import com.obroro.xiaoyi.controller.my.RouteDetailActivity;
import com.obroro.xiaoyi.controller.my.SettingActiviy_;
import com.obroro.xiaoyi.controller.my.UserGuideActivity_;
import com.obroro.xiaoyi.controller.my.VerifyFinishActivity_;
import com.obroro.xiaoyi.controller.wallet.MyWalletActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.AlipayModel;
import com.obroro.xiaoyi.model.BOderModel;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.CreateOrderModel;
import com.obroro.xiaoyi.model.LoginModel;
import com.obroro.xiaoyi.model.NearbyBikeModel;
import com.obroro.xiaoyi.model.RideFinishModel;
import com.obroro.xiaoyi.pref.UserPreferences;
import com.obroro.xiaoyi.util.MD5;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test logs in with a phone number of its own. The start, tap and wait helpers without a body
 * here come from JobTest.
 */
public class MyCenterJobTest extends JobTest {

    @Test
    public void verifyIdentityThenChangeNicknamePhotoAndPhone() throws IOException {
        login("13800004001");
        MyCenterActivity_ center = openCenter();
        // The status text is read only after the back end's answer arrives, so the test waits for
        // it rather than asserting at once.
        waitUntil(() -> text(center, R.id.tv_status).equals("未认证100"));
        String shown = visibleTexts(center.getWindow().getDecorView());
        // The phone is shown with its middle four digits masked, so 13800004001 appears as
        // 138****4001. The mileage starts at 0.00.
        assertTrue(shown, shown.contains("138****4001\n") && shown.contains("0.00\n骑行里程"));

        IdentityVerifyActivity_ verify = next(center, IdentityVerifyActivity_.class, R.id.iv_photo);
        type(verify, R.id.et_realname, "张三");
        type(verify, R.id.et_idcard, "440304199001011233");
        verify.findViewById(R.id.btn_confirm).performClick();
        // The verify screen finishes only after the back end accepts the identity. The finish
        // screen is started by that screen, not by a tap, so the tap argument on the next line is
        // 0.
        waitUntil(verify::isFinishing);
        VerifyFinishActivity_ done = next(verify, VerifyFinishActivity_.class, 0);
        tap(done, MainActivity_.class, R.id.btn_complete);

        // A fresh center is opened so that the new verified status is loaded, rather than reusing
        // the first center.
        MyCenterActivity_ again = openCenter();
        waitUntil(() -> text(again, R.id.tv_status).equals("已认证100"));
        PersonalDataActivity_ personal = next(again, PersonalDataActivity_.class, R.id.iv_photo);
        // The ID card keeps its first three and last four characters: 440304199001011233 is shown
        // as 440***********1233.
        waitUntil(() -> text(personal, R.id.tv_identity_card).equals("440***********1233"));
        assertEquals("13800004001", text(personal, R.id.tv_phone));

        NicknameActivity_ nickname = next(personal, NicknameActivity_.class, R.id.layout_nickname);
        type(nickname, R.id.et_nickname, "骑手小王");
        nickname.findViewById(R.id.tv_conserve).performClick();
        waitUntil(nickname::isFinishing);
        // The nickname screen only finishes. Its result has to be delivered to the personal screen
        // before that screen shows the new nickname.
        returnResult(personal, nickname);
        assertEquals("骑手小王", text(personal, R.id.tv_nickname));

        // The upload starts from the picker's result, and the success toast comes after the back
        // end answers, hence the wait.
        choosePhoto(personal);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        ChangePhoneActivity_ change = next(personal, ChangePhoneActivity_.class, R.id.layout_phone);
        type(change, R.id.et_name, "张三");
        type(change, R.id.et_idcard, "440304199001011233");
        type(change, R.id.et_phone, "13800004002");
        change.findViewById(R.id.tv_verify).performClick();
        // The code is sent to the new number, and the change screen needs it before it will
        // confirm.
        waitUntil(() -> server.lastSmsCode("13800004002") != null);
        type(change, R.id.et_code, server.lastSmsCode("13800004002"));
        change.findViewById(R.id.btn_sure).performClick();
        waitUntil(change::isFinishing);
        // The personal screen refreshes the phone after the result, and the preferences hold the
        // new number too.
        returnResult(personal, change);
        waitUntil(() -> text(personal, R.id.tv_phone).equals("13800004002"));
        assertEquals("13800004002", new UserPreferences(personal).mobileNo().get());

        MyCenterActivity_ last = openCenter();
        waitUntil(() -> text(last, R.id.tv_nickname).equals("骑手小王") && text(last, R.id.tv_status).equals("已认证100"));
    }

    @Test
    public void nicknameAndPhotoAreSavedAfterTheLoginExpiredAndTheUserLoggedInAgain() throws IOException {
        login("13800004040");
        PersonalDataActivity_ personal = start(PersonalDataActivity_.class);
        waitUntil(() -> text(personal, R.id.tv_phone).equals("13800004040"));
        NicknameActivity_ nickname = next(personal, NicknameActivity_.class, R.id.layout_nickname);
        // The other login happens while the nickname screen is already open, so the token it holds
        // has expired by the time it saves.
        loginElsewhere(personal, "13800004040");
        // the first save finds this phone's login expired and opens the login screen; the user logs in and saves again
        type(nickname, R.id.et_nickname, "骑手小李");
        nickname.findViewById(R.id.tv_conserve).performClick();
        // The login screen is started by the failed save, not by a tap, so no view is given.
        tap(nickname, LoginActivity_.class, 0);
        login("13800004040");
        // After the new login the same screen saves again, without being reopened.
        nickname.findViewById(R.id.tv_conserve).performClick();
        waitUntil(nickname::isFinishing);
        returnResult(personal, nickname);
        assertEquals("骑手小李", text(personal, R.id.tv_nickname));
        choosePhoto(personal);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void creditRidesMessagesAndInvitationAfterARide() {
        login("13800004010");
        MyCenterActivity_ center = openCenter();
        // The ride locks at a real place, so the route gets both a start and an end point. The
        // ride also adds the credit point and the route that the checks below look for.
        String bikeNo = ride(center, "440304198512124569", 22.546, 114.060);

        CreditActivity_ credit = next(center, CreditActivity_.class, R.id.btn_credit);
        // One ride raises the total from 100 to 101, and the latest change is shown as +1.
        waitUntil(() -> text(credit, R.id.tv_total_score).equals("101"));
        assertEquals("+1", text(credit, R.id.tv_score));
        CreditHistoryActivity_ all = next(credit, CreditHistoryActivity_.class, R.id.btn_credit_history);
        waitUntil(() -> visibleTexts(all.findViewById(R.id.rv_credit_history)).startsWith("完成骑行\n"));
        assertTrue(visibleTexts(all.findViewById(R.id.rv_credit_history)).endsWith("+1\n"));
        // The same history screen opened from the negative-record link is empty for a rider with
        // no penalties, and its title changes.
        CreditHistoryActivity_ negative = next(credit, CreditHistoryActivity_.class, R.id.tv_negative_record);
        waitUntil(() -> visibleTexts(negative.findViewById(R.id.rv_credit_history)).equals("暂无信用历史记录\n"));
        assertEquals("我的负面信用", text(negative, R.id.tv_credit_title));

        MyRouteActivity_ routes = next(center, MyRouteActivity_.class, R.id.layout_my_route);
        RecyclerView routeList = routes.findViewById(R.id.rv_route);
        waitUntil(() -> visibleTexts(routeList).contains(bikeNo));
        String row = visibleTexts(routeList);
        // Every field of the route row is checked in the one joined text of the list, since the
        // row's view IDs are not used here.
        assertTrue(row, row.contains("元\n") && row.contains("1分钟\n"));
        tap(routeList, routeList.getChildAt(0));
        // The row's click starts the detail screen. Its intent is kept and used to start two
        // separate detail screens, one before and one after the token expires.
        Intent opened = tap(routes, RouteDetailActivity.class, 0);
        // the user logs in on another phone meanwhile: the screen's request for the invitation code that the
        // share link needs finds this phone's login expired, and the user logs in again
        loginElsewhere(routes, "13800004010");
        // This screen asks for the invitation code as it starts, meets the expired token and
        // starts the login screen, which the next line waits for.
        RouteDetailActivity expired = start(RouteDetailActivity.class, opened);
        tap(expired, LoginActivity_.class, 0);
        login("13800004010");
        expired.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_pengyou).performClick();
        // The invitation request failed, so sharing has no code and refuses with a toast instead
        // of sharing.
        assertEquals("暂无邀请码", ShadowToast.getTextOfLatestToast());

        RouteDetailActivity detail = start(RouteDetailActivity.class, opened);
        assertEquals(bikeNo, text(detail, R.id.tv_bikeno));
        assertEquals("13800004010", text(detail, R.id.tv_phone));
        // the map opens on the route's first point, the bike's place in the map's own coordinates
        AMap shown = ((MapView) detail.findViewById(R.id.map)).getMap();
        waitUntil(() -> shown.getMapScreenMarkers().size() == 2);
        assertEquals("起点", shown.getMapScreenMarkers().get(0).getTitle());
        assertEquals("终点", shown.getMapScreenMarkers().get(1).getTitle());
        assertEquals(shown.getMapScreenMarkers().get(0).getPosition(), shown.getCameraPosition().target);
        // the share link needs the invitation code that the screen loads as it starts
        waitUntil(() -> ReflectionHelpers.getField(detail, "invitation") != null);
        detail.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_pengyou).performClick();
        // The share result comes as a later toast, so the main looper is run briefly before the
        // check.
        idle(100);
        assertEquals("分享失败了", ShadowToast.getTextOfLatestToast());

        // Tapping on the first center again works because `tap` drops any starts still pending
        // from that screen before it clicks.
        MyMsgActivity_ messages = next(center, MyMsgActivity_.class, R.id.layout_my_msg);
        RecyclerView messageList = messages.findViewById(R.id.rv_msg);
        waitUntil(() -> visibleTexts(messageList).startsWith("充值成功\n"));
        assertTrue(visibleTexts(messageList).contains("欢迎使用\n"));
        // A tap on the first message starts a guide page whose title and URL come from that
        // message.
        tap(messageList, messageList.getChildAt(0));
        Intent page = tap(messages, UserGuideActivity_.class, 0);
        assertEquals("充值成功", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("/home/News/detail.html&id="));

        InviteFriendActivity_ invite = next(center, InviteFriendActivity_.class, R.id.layout_invitation);
        // The invitation code is six characters, each a digit or a capital letter A to F.
        waitUntil(() -> text(invite, R.id.tv_invitation).matches("[0-9A-F]{6}"));
        assertEquals("已成功邀请0位好友", text(invite, R.id.tv_invite_text));
        invite.findViewById(R.id.iv_weixin).performClick();
        idle(100);
        assertEquals("分享失败了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRouteOfOnePlaceIsShownInTheMiddleOfTheMap() {
        login("13800004050");
        MyCenterActivity_ center = openCenter();
        // the phone had no location fix as the lock closed: the route has its starting place alone
        String bikeNo = ride(center, "440304199505051239", 0, 0);
        MyRouteActivity_ routes = next(center, MyRouteActivity_.class, R.id.layout_my_route);
        RecyclerView routeList = routes.findViewById(R.id.rv_route);
        waitUntil(() -> visibleTexts(routeList).contains(bikeNo));
        tap(routeList, routeList.getChildAt(0));
        RouteDetailActivity detail = start(RouteDetailActivity.class, tap(routes, RouteDetailActivity.class, 0));
        AMap shown = ((MapView) detail.findViewById(R.id.map)).getMap();
        waitUntil(() -> shown.getMapScreenMarkers().size() == 1);
        assertEquals(shown.getMapScreenMarkers().get(0).getPosition(), shown.getCameraPosition().target);
    }

    @Test
    public void badIdNumberEmptyNameTakenIdAndEmptyNicknameAreRefused() {
        login("13800004021");
        // Another account verifies this ID with a capital X first, so the lower-case x entered
        // below is refused as already taken.
        verifyId(start(MyCenterActivity_.class), "11010519491231002X");
        login("13800004020");
        IdentityVerifyActivity_ verify = next(openCenter(), IdentityVerifyActivity_.class, R.id.iv_photo);
        type(verify, R.id.et_realname, "王五");
        // This number differs from a valid one only in its last character, so the ID check refuses
        // it and clears the field.
        type(verify, R.id.et_idcard, "440304199001011234");
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(verify, R.id.et_idcard));
        // An empty name is refused on the phone before any request is sent.
        type(verify, R.id.et_realname, "");
        type(verify, R.id.et_idcard, "11010519491231002x");
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.et_realname, "王五");
        verify.findViewById(R.id.btn_confirm).performClick();
        // The taken-ID refusal comes from the back end, so the test waits for it, and the screen
        // stays open.
        waitUntil(() -> "该身份证已被其他账号认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        type(verify, R.id.et_idcard, "44030419920303111X");
        verify.findViewById(R.id.btn_confirm).performClick();
        waitUntil(verify::isFinishing);
        MyCenterActivity_ center = openCenter();
        waitUntil(() -> text(center, R.id.tv_status).startsWith("已认证"));
        PersonalDataActivity_ personal = next(center, PersonalDataActivity_.class, R.id.iv_photo);
        NicknameActivity_ nickname = next(personal, NicknameActivity_.class, R.id.layout_nickname);
        // An empty nickname is refused before saving, and the screen stays open.
        nickname.findViewById(R.id.tv_conserve).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
    }

    @Test
    public void myCenterEntriesOpenTheirPages() {
        // No one is logged in yet, so the center shows its login button, and tapping the photo
        // leads to the login screen.
        MyCenterActivity_ out = start(MyCenterActivity_.class);
        assertTrue(out.findViewById(R.id.btn_login).isShown());
        tap(out, LoginActivity_.class, R.id.iv_photo);

        login("13800004030");
        MyCenterActivity_ center = openCenter();
        String userId = new UserPreferences(center).userId().get();
        // The wallet intent carries the logged-in user's id under "user_id".
        assertEquals(userId, tap(center, MyWalletActivity_.class, R.id.layout_my_wallet).getStringExtra("user_id"));
        tap(center, UserServiceActivity_.class, R.id.layout_guide);
        tap(center, SettingActiviy_.class, R.id.iv_setting);
        MyRouteActivity_ routes = next(center, MyRouteActivity_.class, R.id.layout_my_route);
        // A user with no rides sees the empty text as the list's only content.
        waitUntil(() -> visibleTexts(routes.findViewById(R.id.rv_route)).equals("暂无行程记录\n"));
        HandbookActivity_ handbook = next(center, HandbookActivity_.class, R.id.layout_handbook);
        AllQuestionActivity_ questions = next(handbook, AllQuestionActivity_.class, R.id.layout_allquestion);
        questions.findViewById(R.id.layout_car_fare).performClick();
        assertEquals("车费与押金", ShadowToast.getTextOfLatestToast());
        AboutCamelActivity_ about = next(center, AboutCamelActivity_.class, R.id.layout_about);
        assertTrue(visibleTexts(about.getWindow().getDecorView()).contains("关于我们\n"));
    }

    /** The identity of the logged-in user verified through the back end's request. */
    private static void verifyId(BaseActivity on, String idCard) {
        String userId = new UserPreferences(on).userId().get();
        // The answer's code is checked against "10000", the value every back-end call in this file
        // is expected to return.
        assertEquals("10000", MyCenterJobTest.<AlipayModel>api(c -> on.apiHelper.getIdVerify(userId, "李四", idCard, on.getHttpUIDelegate(), "", c)).code);
    }

    /**
     * A ride made through the back end's requests, as the ride screens would make it: identity
     * verified, 10 yuan recharged and paid, a bike near the location unlocked, locked at the given
     * place (none for 0, 0), and the ride settled. Returns the bike's number.
     */
    private static String ride(BaseActivity on, String idCard, double lat, double lng) {
        // The back end lends bikes only to verified users, so verification comes before the order.
        // Each ride needs its own ID number.
        verifyId(on, idCard);
        String userId = new UserPreferences(on).userId().get();
        ApiHelper api = on.apiHelper;
        HttpUIDelegate ui = on.getHttpUIDelegate();
        // Asks for an order for a top-up of 10. The test server is then told that the order, named
        // by its number, was paid, and it must report true.
        CreateOrderModel order = api(c -> api.createOrder(userId, "10", 1, "1", "", ui, "", c));
        assertTrue(server.paymentNotified(order.getData().getR2_OrderNo()));
        // The bike is searched for near fixed coordinates, and the first bike in the answer is
        // ridden.
        NearbyBikeModel nearby = api(c -> api.getNearby(userId, 22.543096, 114.057865, ui, "", c));
        String bikeNo = nearby.getData().getR1_BikeList().get(0).getBikeNo();
        BOderModel log = api(c -> api.createBluetoothOrder(userId, bikeNo, ui, "", c));
        // The id of the log from the Bluetooth order is used by both the update and the finish
        // requests, so both refer to the same ride.
        String logId = log.getData().getData();
        assertEquals("10000", MyCenterJobTest.<BaseDTOModel>api(c -> api.updateBluetoothOrder(userId, logId, bikeNo, ui, "", c)).code);
        // Passing 0, 0 here gives a route with its starting place only, as the one-place test
        // relies on.
        assertEquals("10000", MyCenterJobTest.<BaseDTOModel>api(c -> api.finishOrder(userId, logId, bikeNo, lat, lng, ui, "", c)).code);
        assertEquals("10000", MyCenterJobTest.<RideFinishModel>api(c -> api.rideFinish(userId, ui, "", c)).code);
        return bikeNo;
    }

    /** The same user logs in on another phone through the back end's requests, so the token that this phone holds expires. */
    private static void loginElsewhere(BaseActivity on, String phone) {
        // The request signature mixes the phone with two digits of the current time. For a time
        // string ending in 12345 it is md5Php of the phone followed by "53".
        String time = String.valueOf(System.currentTimeMillis());
        String random = MD5.md5Php(phone + time.charAt(time.length() - 1) + time.charAt(time.length() - 3));
        assertEquals("10000", MyCenterJobTest.<BaseDTOModel>api(c -> on.apiHelper.sendCode(phone, time, random, on.getHttpUIDelegate(), "", c)).code);
        // The login uses the code that the test server recorded for the send just made.
        String code = server.lastSmsCode(phone);
        assertEquals("10000", MyCenterJobTest.<LoginModel>api(c -> on.apiHelper.Login(phone, code, "1.0", "other", 0, "35", on.getHttpUIDelegate(), "", c)).code);
    }

    /** The user picks a photo for the profile in the image picker. */
    private static void choosePhoto(PersonalDataActivity_ personal) throws IOException {
        // The permission is granted first, since `tap` below waits for the picker to be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent picker = tap(personal, MultiImageSelectorActivity.class, R.id.layout_photo);
        File photo = new File(personal.getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 JPEG is written to the cache directory so that the picked path points at
            // a real image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        // The picker's answer is its "select_result" list of paths, delivered as an OK result to
        // the intent the personal screen started.
        shadowOf(personal).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
    }

    /** Sends a request of the app's ApiHelper and waits for its answer. */
    @SuppressWarnings("unchecked")
    private static <T> T api(Consumer<ApiCallback<T>> request) {
        // A one-slot array holds the result, because the anonymous callback cannot assign a local
        // variable.
        Object[] answer = new Object[1];
        request.accept(new ApiCallback<T>() {
            @Override
            protected void onApiCallback(HttpResponse response, T result) {
                answer[0] = result;
            }
        });
        // The wait ends only once the callback has handed over a non-null result.
        waitUntil(() -> answer[0] != null);
        return (T) answer[0];
    }

    /** The home screen's "my" button opens my center. */
    private static MyCenterActivity_ openCenter() {
        // A new home screen is started each time, so the center always comes from a fresh home.
        return next(start(MainActivity_.class), MyCenterActivity_.class, R.id.iv_my);
    }

    /** Taps the view (none for 0) and starts the screen of the given class that this asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> screen, int tap) {
        // `tap` returns the intent, and `start` builds the screen from it, so the new screen gets
        // the same extras the app put in.
        return start(screen, tap(from, screen, tap));
    }

    /** The screen of the given class that the tap on the view (none for 0) asked for, now or after the back end's answer. */
    private static Intent tap(Activity from, Class<?> screen, int view) {
        // With view 0, nothing is clicked and nothing is dropped. The search then finds a start
        // that the screen made by itself, for example after a back-end answer.
        if (view != 0) {
            // Starts already queued are popped and dropped, so an older start of the same class
            // cannot be taken as this tap's result.
            while (shadowOf(from).getNextStartedActivity() != null) {
            }
            from.findViewById(view).performClick();
        }
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Intents are popped in order until one names the wanted class. Those before it are
            // dropped, and popping stops at the match.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished screen's own starting intent is passed, since Robolectric finds the
        // caller's request code by the intent the caller started.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
