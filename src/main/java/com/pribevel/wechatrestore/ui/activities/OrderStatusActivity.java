/*
 * Shows a pending payment order, with its number, content and amount taken from the launching
 * Intent, and polls the server for the order's pay state. Polling runs on a worker thread through
 * ThreadUtil.runOnMulti. It sleeps one second between requests and then calls itself again.
 * Results reach the UI thread through postUIMessage and are handled in processUIMessage. One
 * AtomicBoolean, shouldLoading, gates both the poll loop and the animated loading tip. It is
 * cleared by onStop, onDestroy or a success or closed pay state, after which the cached VIP info
 * is refreshed and the screen finishes a second later.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.PayStateEnum;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.TextUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderStatusActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra keys that a caller must fill before starting this screen.
	 */
	public static final String ARG_VIP_TYPE_NAME = "ARG_VIP_TYPE_NAME";
	public static final String ARG_VIP_TYPE_PRICE = "ARG_VIP_TYPE_PRICE";
	public static final String ARG_PAY_ORDER = "ARG_PAY_ORDER";
	/**
	 * Message codes that processUIMessage switches on to tell an error text from a pay state
	 * update.
	 */
	private static final int MSG_GET_ORDER_STATUS_ERROR = 232;
	private static final int MSG_UPDATE_ORDER_STATUS = 767;
	TextView tvOrderNo;
	TextView tvOrderContent;
	TextView tvOrderAmount;
	TextView tvOrderStatus;
	TextView tvLoadingTip;
	Button btnClose;
	public String payOrder;
	private String viptypename;

	private float viptypeprice;
	/**
	 * Read and written by both the worker thread and the UI thread, so it is atomic; it starts
	 * true so the first poll and tip run.
	 */
	private AtomicBoolean shouldLoading = new AtomicBoolean(true);
	/**
	 * Ever-increasing tick counter whose value modulo 4 sets how many dots the loading tip shows.
	 */
	private AtomicInteger loadingCount = new AtomicInteger(0);

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_status;
	}

	@Override
	protected void initView() {
		super.initView();
		setToolbarTitle("订单状态").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
		Intent intent = getIntent();
		if (intent != null) {
			viptypename = intent.getStringExtra(ARG_VIP_TYPE_NAME);
			// A missing price falls back to 0, so the amount then reads as ￥0.0.
			viptypeprice = intent.getFloatExtra(ARG_VIP_TYPE_PRICE, 0);
			payOrder = intent.getStringExtra(ARG_PAY_ORDER);
		}
		tvOrderNo = findViewById(R.id.tv_order_no);
		tvOrderContent = findViewById(R.id.tv_order_content);
		tvOrderAmount = findViewById(R.id.tv_order_amount);
		tvOrderStatus = findViewById(R.id.tv_order_status);
		tvLoadingTip = findViewById(R.id.tv_loading_tip);
		btnClose = findViewById(R.id.btn_close);
		tvOrderNo.setText(payOrder);
		tvOrderContent.setText(viptypename);
		tvOrderAmount.setText("￥" + viptypeprice);
		tvOrderStatus.setText("支付中");
		btnClose.setOnClickListener(this);
		// Starts the background poll and the self-rescheduling tip animation together.
		getOrderStatus();
		updateTip();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shouldLoading.set(false);
	}

	@Override
	public void processUIMessage(Message message) {
		super.processUIMessage(message);
		switch (message.what) {
			case MSG_GET_ORDER_STATUS_ERROR:
				ToastUtil.showToast(String.valueOf(message.obj));
				break;
			case MSG_UPDATE_ORDER_STATUS:
				// The worker places the pay state number in arg1.
				int paystate = message.arg1;
				tvOrderStatus.setText(getPayStateDesc(paystate));
				break;
		}
	}

	private void updateTip() {
		// Tick 5 gives 5 % 4 = 1 dot and tick 7 gives 3, so the dots cycle through 0 to 3.
		int count = loadingCount.getAndIncrement();
		String repeat = TextUtil.repeat(".", count % 4);

		tvLoadingTip.setText("正在读取支付信息，请耐心等候" + repeat);

		if (shouldLoading.get()) {// 还需要等待
			// Re-posts itself every 500 ms while loading; the first tick after the flag clears
			// hides the tip.
			safeHandler.postDelayed(this::updateTip, 500);
		} else {
			tvLoadingTip.setVisibility(View.GONE);
		}

	}


	private void getOrderStatus() {
		ThreadUtil.runOnMulti(() -> {
			// Blocking network call, which is why it runs off the UI thread.
			DataResponse<OrderStatusData> responseBean = HttpManager.orderStatus(payOrder, PayEnum.ALIPAY);
			if (responseBean.isOk()) {
				OrderStatusData data = responseBean.getData();
				// Success and closed are the two states that end polling.
				if (data.getPaystate() == PayStateEnum.PAY_STATE_SUCCESS.getPayStateNo()
						|| data.getPaystate() == PayStateEnum.PAY_STATE_CLOSE.getPayStateNo()
				) {
					//支付成功或已关闭
					shouldLoading.set(false);
					//更新会员信息
					DataResponse<VipInfoData> vipResponse = HttpManager.getvipInfo();
					// A failed VIP refresh is ignored, and the status update and finish still
					// follow.
					if (vipResponse.isOk()) {
						CacheUtil.setVipInfo(vipResponse.getData());
					}
					postUIMessage(MSG_UPDATE_ORDER_STATUS, data.getPaystate(), 0, null);
					safeHandler.post(() -> Toast.makeText(getApplicationContext(), "开通成功, 快去恢复吧!", Toast.LENGTH_SHORT).show());
					// Finishing is delayed one second so the new status and the toast stay visible
					// briefly.
					safeHandler.postDelayed(OrderStatusActivity.this::finish, 1000);
				} else {
					//支付中, 继续轮询
					postUIMessage(MSG_UPDATE_ORDER_STATUS, data.getPaystate(), 0, null);
					// Any other state polls again after a second, each retry being a fresh
					// runOnMulti task, but only while the flag is still true.
					if (shouldLoading.get()) { // 还在等待中
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						getOrderStatus();
					}
				}

			} else {
				// A failed response is retried quietly while loading; the server message is
				// toasted only once loading has stopped.
				if (shouldLoading.get()) { // 还在等待中
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					getOrderStatus();
				} else {
					postUIMessage(MSG_GET_ORDER_STATUS_ERROR, 0, 0, responseBean.getMessage());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the flag true whenever the screen returns to the foreground.
		shouldLoading.set(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the poll loop and the tip animation once the screen is no longer visible.
		shouldLoading.set(false);
	}

	private String getPayStateDesc(int paystate) {
		// An unknown state number gives an empty status text instead of failing.
		PayStateEnum payStateEnum = PayStateEnum.valueOfStateNo(paystate);
		if (payStateEnum == null) {
			return "";
		}
		return payStateEnum.getPayStateDesc();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			finish();
		}
	}
}
