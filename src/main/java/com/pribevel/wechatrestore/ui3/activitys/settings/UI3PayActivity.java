/*
 * Shows the products for one product type, lets the user pick one and enter a contact phone,
 * creates an order on the server, pays it through the Alipay SDK, and then opens the order status
 * screen. Network and SDK calls run on worker threads through ThreadUtil.runOnMulti and report
 * back by posting message codes that processUIMessage handles on the UI thread. producttypeno
 * comes from the launching intent and decides which list loadViplist fetches on every resume. The
 * progress dialog opened in initView closes when a list load completes, and the one opened before
 * ordering closes when the order request returns.
 */
package com.pribevel.wechatrestore.ui3.activitys.settings;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pdehua.recov.R;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.PayResult;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.RecoverVipUtils;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui3.adapter.UI3PayAdapter;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.StatusBarUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UI3PayActivity extends BaseActivity {
    /**
     * Message codes for processUIMessage; the derived ones work out to 710 for MSG_PAY_FAILED and
     * 590 for MSG_PAY_STOP_GET_PAY_INFO, so all six codes are distinct.
     */
    private final static int MSG_GET_RECOVERHISTORY_SUCCESS = 555;
    private final static int MSG_LOAD_VIP_COMPLETE = 37;
    private final static int MSG_GO_PAY_STATE_ACTIVITY = 387;
    private final static int MSG_PAY_FAILED = MSG_GO_PAY_STATE_ACTIVITY + 323;
    private final static int MSG_PAY_STOP_GET_PAY_INFO = MSG_GO_PAY_STATE_ACTIVITY + 203;
    private final static int MSG_LOCAL_PAY_ERROR = 430;


    private List<RecoverHistoryData> historyData = new ArrayList<>();
    private int noticeIndex = 0;
    private EditText etContactPhone;
    private TextView tvbtnPay;
    private TextView btnRecoverVip;
    private RecyclerView rvVipList;
    private UI3PayAdapter vipListAdapter;

    private TextView tvPrice;
    /**
     * Stays UNKOWN until initView reads the intent extra; getProductList uses it to choose the
     * endpoint.
     */
    private int producttypeno = ProductTypeEnum.UNKOWN.getTypeno();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_pay;
    }

    @Override
    protected void initView() {
        super.initView();

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);

        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("订单支付");
        setToolbarLeftIcon(R.drawable.ic_ui3_back);
        //使状态栏成为暗色状态 (高版本可用）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        etContactPhone = findViewById(R.id.etContactPhone);
        tvbtnPay = findViewById(R.id.tvbtnPay);
        btnRecoverVip = findViewById(R.id.btnRecoverVip);
        rvVipList = findViewById(R.id.rvVipList);
        tvPrice = findViewById(R.id.tvPrice);
        vipListAdapter = new UI3PayAdapter();
        vipListAdapter.setOnVipSelectChangedListener(new UI3PayAdapter.OnVipSelectChangedListener() {
            @Override
            public void onVipSelectedChanged(ProductData vipListItemData) {
                // Keeps the price label in step with the row the user selects.
                tvPrice.setText("￥" + vipListItemData.getCurrentprice());
            }
        });
        rvVipList.setLayoutManager(new LinearLayoutManager(this));
        rvVipList.setAdapter(vipListAdapter);
        // Closed by the MSG_LOAD_VIP_COMPLETE handler once the product list arrives.
        showPgDialog();
        tvbtnPay.setOnClickListener(v -> onPayClick());
        btnRecoverVip.setOnClickListener(v -> {
            // Recovering membership from this dialog closes the payment screen.
            RecoverVipUtils.showDialog(this, safeHandler, () -> {
                finish();
            });
        });
        producttypeno = getIntent().getIntExtra("producttypeno", ProductTypeEnum.UNKOWN.getTypeno());
        // Without a product type there is nothing to list or buy, so the screen closes.
        if (producttypeno == ProductTypeEnum.UNKOWN.getTypeno()) {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list and prices after returning from another
        // screen.
        loadViplist();

    }

    public void loadViplist() {
        ThreadUtil.runOnMulti(() -> {
            DataResponse<List<ProductData>> vipList = getProductList();
            // A "1000" response code triggers one login attempt from cache; only if that login
            // succeeds is the request retried, and whichever response came last is handed to the
            // UI thread.
            if ("1000".equals(vipList.getCode())) {
                if (LoginUtil.loginByCache()) {
                    vipList = getProductList();//重新提交
                }
            }
            postUIMessage(MSG_LOAD_VIP_COMPLETE, 0, 0, vipList);
        });
    }

    @WorkerThread
    private DataResponse<List<ProductData>> getProductList() {
        // TYPE_VIP fetches the membership list; any other type asks for products filtered by its
        // number.
        if (producttypeno == ProductTypeEnum.TYPE_VIP.getTypeno()) {
            return HttpManager.getVipList();
        }
        return HttpManager.getProducts(producttypeno);
    }


    @Override
    public void processUIMessage(Message msg) {
        super.processUIMessage(msg);
        switch (msg.what) {
            case MSG_GET_RECOVERHISTORY_SUCCESS:

                break;
            case MSG_LOAD_VIP_COMPLETE:
                // On success the first product is selected and its price shown, so the pay button
                // has an item to use; an empty list leaves no selection. On failure the server
                // message is shown. Both paths close the loading dialog.
                DataResponse<List<ProductData>> vipList = (DataResponse<List<ProductData>>) msg.obj;
                if (vipList.isOk()) {
                    vipListAdapter.setList(vipList.getData());
                    if (vipList.getData().size() >0 ){
                        vipListAdapter.selectItem(0);
                        tvPrice.setText("￥" + vipList.getData().get(0).getCurrentprice());
                    }
                } else {
                    showToast(vipList.getMessage());
                }
                dismissPgDialog();
                break;
            case MSG_GO_PAY_STATE_ACTIVITY: {
                // The keys must match the Bundle built in onPayClick; the application context is
                // used because this activity finishes right after.
                Bundle bundle = msg.getData();
                String name  = bundle.getString("name");
                float currentprice = bundle.getFloat("price");
                String payorderno = bundle.getString("payorderno");
                NavigateUtil.goOrderStatusActivity(WxRApplication.getContext(), name,currentprice,payorderno);
                finish();
            }
            break;
            case MSG_LOCAL_PAY_ERROR:
                // Posted by onPayError; closes any progress dialog and shows the cancel or network
                // reason.
                String resultMsg = String.valueOf(msg.obj);
                dismissPgDialog();
                showToast(resultMsg);
                break;
            case MSG_PAY_FAILED:
                // Order creation failed; the dialog was already closed by
                // MSG_PAY_STOP_GET_PAY_INFO, which the same worker posted just before this
                // message.
                showToast(String.valueOf(msg.obj));
                break;
            case MSG_PAY_STOP_GET_PAY_INFO: //停止获取订单金额等信息
                dismissPgDialog();
                break;
        }
    }

    /**
     * 1. 生成订单
     * 2. 支付宝支付
     * 3. 跳转支付结果页面
     */
    public void onPayClick() {
        // Validation runs before any dialog or thread, so an empty phone or a missing selection
        // stops with a toast and makes no network call.
        String phone = etContactPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写联系方式。");
            return;
        }
        ProductData vipType = vipListAdapter.getSelectedItem();
        if (vipType == null) {
            showToast("请您选择其中一项进行支付.");
            return;
        }
        // Shown here on the UI thread; the worker closes it with a message once the order request
        // returns, whatever its outcome.
        onPayStartGetPayInfo();
        ThreadUtil.runOnMulti(() -> {
            // The description string reports which payment apps are installed, as built by
            // getPaydesc.
            final DataResponse<PayData> paydata = HttpManager.pay(vipType.getProductSku(), phone, PayEnum.ALIPAY, getPaydesc());
            onPayStopGetPayInfo();
            if (!paydata.isOk()) {
                //通知页面提示创建订单失败
                postUIMessage(MSG_PAY_FAILED, 0, 0, paydata.getMessage());
            } else {
                final String payorderno = paydata.getData().getPayorderno();
                PayTask alipay = new PayTask(this);
                // payV2 blocks until the payment flow returns, which is why it runs on this worker
                // thread; its result map is wrapped in PayResult to read the status.
                Map<String, String> result = alipay.payV2(paydata.getData().getPayorder(), true);
                PayResult payResult = new PayResult(result);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    if (!redirecting.getAndSet(true)) {
                        Bundle data = new Bundle();
                        data.putString("name",vipType.getName());
                        data.putFloat("price",vipType.getCurrentprice());
                        data.putString("payorderno",payorderno);
                        postUIMessage(MSG_GO_PAY_STATE_ACTIVITY, data);
                    }

                } else {
                    // 用户取消或者网络异常
                    if (TextUtils.equals(resultStatus, "6001")) {
                        // Cancel and network failure keep the user on this screen; any other
                        // status still opens the status page and passes the order number along.
                        onPayError("", "用户取消");
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        onPayError("", "网络错误");
                    } else {
                        if (!redirecting.getAndSet(true)) {
                            Bundle data = new Bundle();
                            data.putString("name",vipType.getName());
                            data.putFloat("price",vipType.getCurrentprice());
                            data.putString("payorderno",payorderno);
                            postUIMessage(MSG_GO_PAY_STATE_ACTIVITY, data);
                        }
                    }
                }
            }
        });

    }

    public void onPayStartGetPayInfo() {
        showPgDialog("", getResources().getString(R.string.tip_getting_order_info));
    }

    public void onPayStopGetPayInfo() {
        postUIMessage(MSG_PAY_STOP_GET_PAY_INFO);
    }

    public void onPayError(String resultCode, String resultMsg) {

        // After a one-second pause a background refresh stores the latest membership data in the
        // cache; the error message is posted right away and does not wait for that refresh.
        ThreadUtil.runOnMulti(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            getvipInfo();
        });

        postUIMessage(MSG_LOCAL_PAY_ERROR, 0, 0, resultMsg);
    }

    @WorkerThread
    public void getvipInfo() {
        // Runs off the UI thread; a failed response leaves the cached membership data unchanged.
        DataResponse<VipInfoData> responseBean = HttpManager.getvipInfo();
        if (responseBean.isOk()) {
            CacheUtil.setVipInfo(responseBean.getData());
        }
    }

    private String getPaydesc() {
        // Builds a description from two package checks, for example "有 支付宝；无 微信。" when only the
        // first package is installed.
        StringBuffer buffer = new StringBuffer();
        if (PublicUtil.checkApkExist("com.eg.android.AlipayGphone")) {
            buffer.append("有 支付宝；");
        } else {
            buffer.append("无 支付宝；");
        }
        if (PublicUtil.checkApkExist("com.tencent.mm")) {
            buffer.append("有 微信。");
        } else {
            buffer.append("无 微信。");
        }
        return buffer.toString();
    }
}
