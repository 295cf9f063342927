/*
 * Robolectric tests of the VIP purchase flow against StubServer and the PayTask stub: the service
 * list (UI3BuyVipActivity), the pay screen (UI3PayActivity) and the order status screen
 * (OrderStatusActivity). Every test starts logged in with configs loaded, and the payment answer
 * is reset afterwards, because the stub keeps it in a static field. The helpers lay out the
 * RecyclerView so rows exist, read the product type the confirm button passes on, and create
 * orders directly through HttpManager. Tests share static state: ShadowToast, StubServer's order
 * list and CacheUtil's cached VIP info and token.
 */
package com.pribevel.wechatrestore.ui3.activitys.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.AppTestBase;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.stub.StubServer;
import com.pribevel.wechatrestore.ui.activities.OrderStatusActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class BuyTest extends AppTestBase {

    @Before
    public void loginUnpaid() {
        // Tests that need an opened service buy it themselves through orderFor and
        // StubServer.markPaid.
        registerAndLogin("buyer", "pw");
        loadConfigs();
    }

    @After
    public void resetPay() {
        // null puts back the cancelled answer "6001", so a "9000" set in one test cannot make
        // payments in later tests succeed.
        PayTask.setTestResultStatus(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The fixed 1080x1920 measure and layout pass binds the rows;
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int confirmedType(Activity a) {
        a.findViewById(R.id.tv_confirm).performClick();
        // getNextStartedActivity removes the intent it returns, so a second call in the same test
        // reads the intent from the second click.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UI3PayActivity.class.getName(), next.getComponent().getClassName());
        // -1 when the extra is missing, which never equals the expected types 1 to 4.
        return next.getIntExtra("producttypeno", -1);
    }

    private static UI3PayActivity openPay() {
        UI3PayActivity a = Robolectric.buildActivity(UI3PayActivity.class,
                new Intent().putExtra("producttypeno", 1)).setup().get();
        // Also stops on a toast, so a failed load, such as the wrong-password case below, does not
        // wait for a price that never comes.
        waitFor(() -> !text(a, R.id.tvPrice).isEmpty() || ShadowToast.getLatestToast() != null);
        return a;
    }

    private static void pay(UI3PayActivity a, String phone) {
        ((EditText) a.findViewById(R.id.etContactPhone)).setText(phone);
        a.findViewById(R.id.tvbtnPay).performClick();
    }

    private static String orderFor(String sku) {
        HttpManager.pay(sku, "13800000000", PayEnum.ALIPAY, "");
        // The newest order is taken as the last entry of StubServer's list.
        return StubServer.orderNumbers().get(StubServer.orderNumbers().size() - 1);
    }

    @Test
    public void buyListPreselectsFirstUnopenedAndConfirmOpensPay() {
        // A fresh account has no service, so all four rows read "未开通" and only row 0 starts
        // selected.
        UI3BuyVipActivity a = Robolectric.setupActivity(UI3BuyVipActivity.class);
        for (int i = 0; i < 4; i++) {
            assertEquals("未开通", ((TextView) row(a, i).findViewById(R.id.tv_service_state)).getText());
            assertEquals(i == 0, row(a, i).isSelected());
        }
        assertEquals(1, confirmedType(a));
    }

    @Test
    public void openedServiceIsSkippedAndCannotBeChosen() {
        // The cache still holds the VIP state from login, so it is refreshed after the payment;
        // only then does the list see row 0 as opened.
        StubServer.markPaid(orderFor("img_once"));
        CacheUtil.setVipInfo(HttpManager.getvipInfo().getData());
        UI3BuyVipActivity a = Robolectric.setupActivity(UI3BuyVipActivity.class);
        assertEquals("已开通", ((TextView) row(a, 0).findViewById(R.id.tv_service_state)).getText());
        // The preselection skips the opened row 0, and confirm passes 2, so row i maps to type i +
        // 1 (row 3 gives 4 below).
        assertTrue(row(a, 1).isSelected());
        // Tapping an opened row only shows the toast and does not move the selection.
        row(a, 0).performClick();
        assertEquals("您已开通此服务", ShadowToast.getTextOfLatestToast());
        assertFalse(row(a, 0).isSelected());
        assertEquals(2, confirmedType(a));
        // Selection is single: choosing row 3 clears row 1.
        row(a, 3).performClick();
        assertTrue(row(a, 3).isSelected());
        assertFalse(row(a, 1).isSelected());
        assertEquals(4, confirmedType(a));
    }

    @Test
    public void payScreenShowsFirstPrice() {
        assertEquals("￥18.8", text(openPay(), R.id.tvPrice));
    }

    @Test
    public void emptyPhoneIsRefused() {
        UI3PayActivity a = openPay();
        // Two spaces count as empty, and no order reaches StubServer.
        pay(a, "  ");
        assertEquals("请填写联系方式。", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.orderNumbers().isEmpty());
    }

    @Test
    public void cancelledPayCreatesOrderAndStays() {
        UI3PayActivity a = openPay();
        // Cleared here so that the wait at the end shows the pay screen reloading the VIP info
        // even after a cancelled payment.
        CacheUtil.setVipInfo(null);
        pay(a, "13800000000");
        // The stub answers "6001" with memo "用户取消", which the pay screen shows as a toast; the
        // order is still created.
        waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServer.orderNumbers().size());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> CacheUtil.getVipInfo() != null);
    }

    @Test
    public void paidOrderShowsStatusPollsAndCloses() {
        // "9000" makes the stub report a completed payment.
        PayTask.setTestResultStatus("9000");
        UI3PayActivity pay = openPay();
        pay(pay, "13800000000");
        // The pay screen finishes itself; the status screen's intent is read from the
        // application's shadow.
        waitFor(pay::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OrderStatusActivity a = Robolectric.buildActivity(OrderStatusActivity.class, next).setup().get();
        String no = StubServer.orderNumbers().get(0);
        assertEquals(no, text(a, R.id.tv_order_no));
        assertEquals("图片恢复服务(单次)", text(a, R.id.tv_order_content));
        assertEquals("￥18.8", text(a, R.id.tv_order_amount));
        // The Alipay answer alone does not grant the service: the order stays "支付中" and image
        // recovery stays off until the server marks it paid.
        assertEquals("支付中", text(a, R.id.tv_order_status));
        assertFalse(CacheUtil.canRecoverImage());
        // The status screen's poll picks up the paid state on its next request.
        StubServer.markPaid(no);
        waitFor(() -> "支付成功".equals(text(a, R.id.tv_order_status)));
        assertTrue(CacheUtil.getVipInfo().isCanRecoverImage());
        assertFalse(a.isFinishing());
        // the poll thread schedules the close 1 s after the status; advance the clock until it runs
        waitFor(() -> {
            // Each check moves the main looper clock on 250 ms, so four checks cover the 1 s delay
            // once the poll thread has posted it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return a.isFinishing();
        });
        assertEquals(View.GONE, a.findViewById(R.id.tv_loading_tip).getVisibility());
    }

    @Test
    public void expiredTokenLogsInAgainAndRetries() {
        // After the server drops tokens, the price still loads and the token changes, showing the
        // client logged in again with the stored password and repeated the request.
        String oldToken = CacheUtil.getToken();
        StubServer.expireTokens();
        assertEquals("￥18.8", text(openPay(), R.id.tvPrice));
        assertNotEquals(oldToken, CacheUtil.getToken());
        StubServer.expireTokens();
        // With a wrong stored password the new login fails: the pay screen shows the expiry toast
        // and no price.
        CacheUtil.setUserPassword("buyer", "wrong");
        UI3PayActivity a = openPay();
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.tvPrice));
    }
}
