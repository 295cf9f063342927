package com.pribevel.wechatrestore.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.StatusBarUtil;

/**
 * Shows a titled page in a WebView. The title and URL arrive as the intent extras "title" and
 * "url", which initView reads back.
 */
public class AssetWebviewActivity extends BaseActivity {

    public Object data;
    public String title, url;

    /**
     * The extra keys written here must match the ones read in initView, or the page opens with no
     * title or URL.
     */
    public static void startLocalWebview(Context context, String title, String url) {
        Intent intent = new Intent(context, AssetWebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startUserAgreement(Context context) {
        // This page is bundled with the APK and loads from the asset folder, so it needs no
        // network.
        startLocalWebview(context, "用户协议", "file:///android_asset/user_agreement.html");
    }

    public static void startPrivacy(Context context) {

        // The app name and the COMPANY and QQ metadata values go to the remote page as the query
        // parameters n, gs and qq.
        String privacyUrl = "https://privacy-host.example/xbqstatic/privacy/wxhf.html"
                + "?n=" + PublicUtil.getAppName()
                + "&gs=" + PublicUtil.metadata("COMPANY")
                + "&qq=" + PublicUtil.metadata("QQ");
        startLocalWebview(context, "隐私协议", privacyUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui3_webview;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);
        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarLeftIcon(R.drawable.ic_ui3_back);
        // A light status bar draws dark icons, so they stay visible on the white status bar and
        // toolbar set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        WebView webview = findViewById(R.id.webview);
        Intent data = getIntent();
        String title = data.getStringExtra("title");
        setToolbarTitleRight(title);
        String url = data.getStringExtra("url");
        initWebview(webview, url);
    }

    private void initWebview(WebView webview, String url) {
        webview.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge through the global name "DuanZiObject", so renaming it
        // breaks those scripts. The bridge is added before loadUrl because injected objects only
        // appear in pages loaded after the call.
        webview.addJavascriptInterface(new AssetWebviewActivity.JsInterface(this), "DuanZiObject");//支持JsBridge
        webview.loadUrl(url);
    }

    public static class JsInterface {

        private Context mContext;

        private Object data;

        private String appName, company, companyShort;

        public JsInterface(Context context) {
            this.mContext = context;
            appName = PublicUtil.getAppName();
            company = PublicUtil.metadata("COMPANY");
            companyShort = "本公司";
        }

        /**
         * Only this constructor sets data. With the one-argument constructor, getData returns
         * null.
         */
        public JsInterface(Context context, Object data) {
            this.mContext = context;
            appName = PublicUtil.getAppName();
            this.data = data;
            company = PublicUtil.metadata("COMPANY");
            companyShort = "本公司";
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompany() {
            return company;
        }

        @JavascriptInterface
        public String getCompanyShort() {
            return companyShort;
        }

        @JavascriptInterface
        public Object getData() {
            return data;
        }
    }
}
