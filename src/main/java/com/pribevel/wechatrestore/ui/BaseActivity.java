/*
 * Base screen for the app's activities: it builds the layout, toolbar and a lifecycle-bound
 * message handler in a fixed order, then lets subclasses fill in their views through initView. One
 * redirecting flag blocks a second navigation until the activity resumes again. It also holds at
 * most one tracked message dialog and one progress dialog, and dismisses both when the activity is
 * destroyed. The activity hands itself to SafeHandler as its message callback, and postUIMessage
 * sends Message objects to that handler.
 */
package com.pribevel.wechatrestore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui3.activitys.settings.UI3PayActivity;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.SafeHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements SafeHandler.UIMessageCallback {
    /**
     * Becomes true on the first navigation request and is cleared only in onResume. A double tap
     * therefore starts one activity, and later requests are ignored until this screen is shown
     * again.
     */
    protected AtomicBoolean redirecting = new AtomicBoolean(false);

    protected SafeHandler safeHandler;
    protected Toolbar toolbar;
    protected TextView toolbar_title;
    protected TextView tvRightTitle;

    protected MaterialDialog materialDialog;
    protected MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The handler is created before setContentView and initView, so subclasses can post
        // messages or build chains from initView. It is also registered as a lifecycle observer of
        // this activity.
        safeHandler = new SafeHandler(this);
        getLifecycle().addObserver(safeHandler);
        // The layout must be set before internalInitToolbar, because findViewById returns null
        // until content exists. initView runs last, so toolbar fields are already filled when
        // subclasses use them.
        setContentView(getLayoutId());
        internalInitToolbar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms navigation when the user returns here, for example after pressing back from a
        // screen this activity opened.
        redirecting.set(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses whatever dialogs are still tracked, so neither outlives the destroyed
        // activity's window.
        dismissDialog();
        dismissPgDialog();
    }

    protected abstract int getLayoutId();

    protected void initView() {

    }

    public void goActivity(Class<? extends Activity> pClass) {
        goActivity(pClass, false, null);
    }

    public void goActivity(Class<? extends Activity> pClass, Bundle bundle) {
        goActivity(pClass, false, bundle);
    }

    public void goActivity(Class<? extends Activity> pClass, boolean close) {
        goActivity(pClass, close, null);
    }

    /**
     * getAndSet checks the flag and sets it in one step, so of two calls only the first passes.
     * With close true the activity finishes right after starting the target, which removes it from
     * the back stack.
     */
    public void goActivity(Class<? extends Activity> pClass, boolean close, Bundle bundle) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(this, pClass);
        this.startActivity(intent);

        if (close) {
            this.finish();
        }
    }

    /**
     * Has the same effect as the overload above; only the order of setClass and putExtras differs.
     */
    public void goActivity(Class<? extends Activity> pClass, Bundle bundle, boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, pClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        this.startActivity(intent);

        if (close) {
            this.finish();
        }
    }


    /**
     * 进入联系人信息页面
     */
    public void goContactInfoActivity(String username, boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goContactInfoActivity(this, username);
        if (close) {
            this.finish();
        }
    }

    public void goChatMessageActivity(String talker, boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goChatMessageActivity(this, talker);

        if (close) {
            this.finish();
        }
    }


    public void goImageViewActivity(String imgpath, boolean isRecoverd, boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goImageViewActivity(this, imgpath, isRecoverd);

        if (close) {
            this.finish();
        }
    }

    public void goBuyVipActivity(boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goBuyVipActivity(this);
        if (close) {
            this.finish();
        }
    }

    public void goFriendQrcodeActivity(String useranme, boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goFriendQrcodeActivity(this, useranme);
        if (close) {
            this.finish();
        }
    }

    public void goBuyProductActivity(ProductTypeEnum typeEnum, boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        NavigateUtil.goBuyProductActivity(this, typeEnum);
        if (close) {
            this.finish();
        }
    }

    public void goNewBuyVipActivity(ProductTypeEnum typeEnum, boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        // Uses the static helper, which sends "producttypeno" with the enum's type number to
        // UI3PayActivity.
        goNewBuyVipActivity(this, typeEnum);
        if (close) {
            this.finish();
        }
    }


    /**
     * Skips the redirecting check, so callers get no double-tap protection. typeEnum must not be
     * null, because getTypeno is called on it.
     */
    public static void goNewBuyVipActivity(Context context, ProductTypeEnum typeEnum) {

        Intent intent = new Intent();
        intent.putExtra("producttypeno", typeEnum.getTypeno());
        intent.setClass(context, UI3PayActivity.class);
        context.startActivity(intent);
    }


    public void goUI3PayActivity(ProductTypeEnum typeEnum, boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        goUI3PayActivity(this, typeEnum);
        if (close) {
            this.finish();
        }
    }

    /**
     * Builds the same intent as goUI3PayActivity and goNewBuyVipActivity: the same extra key and
     * the same UI3PayActivity target.
     */
    public static void goUI4PayActivity(Context context, ProductTypeEnum typeEnum) {
        Intent intent = new Intent();
        intent.putExtra("producttypeno", typeEnum.getTypeno());
        intent.setClass(context, UI3PayActivity.class);
        context.startActivity(intent);
    }

    public void goUI4PayActivity(ProductTypeEnum typeEnum, boolean close) {
        if (redirecting.getAndSet(true)) {
            return;
        }
        goUI4PayActivity(this, typeEnum);
        if (close) {
            this.finish();
        }
    }

    public static void goUI3PayActivity(Context context, ProductTypeEnum typeEnum) {
        Intent intent = new Intent();
        intent.putExtra("producttypeno", typeEnum.getTypeno());
        intent.setClass(context, UI3PayActivity.class);
        context.startActivity(intent);
    }

    public void showMDialog(String title, String message, String posiBtnText, MaterialDialog.SingleButtonCallback senderPos, boolean cancelOnTouchOut) {
        showMDialog(title, message, posiBtnText, senderPos, null, null, null, null, cancelOnTouchOut);
    }

    public void showMDialog(String title, String message, String posiBtnText, MaterialDialog.SingleButtonCallback senderPos, String negaBtnText, MaterialDialog.SingleButtonCallback senderNega, boolean cancelOnTouchOut) {
        showMDialog(title, message, posiBtnText, senderPos, negaBtnText, senderNega, null, null, cancelOnTouchOut);
    }

    /**
     * Only the newest dialog is kept in materialDialog, so dismissDialog closes that one and not
     * any earlier dialog still open. autoDismiss(true) closes the dialog after any button callback
     * runs.
     */
    public void showMDialog(String title, String message, String posiBtnText, MaterialDialog.SingleButtonCallback senderPos, String negaBtnText, MaterialDialog.SingleButtonCallback senderNega, String neNauBtnText, MaterialDialog.SingleButtonCallback senderNeNau, boolean cancelOnTouchOut) {
        materialDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText(posiBtnText)
                .negativeText(negaBtnText)
                .neutralText(neNauBtnText)
                .onPositive(senderPos)
                .onNegative(senderNega)
                .onNeutral(senderNeNau)
                .autoDismiss(true)
                .canceledOnTouchOutside(cancelOnTouchOut)
                .show();
    }

    public void dismissDialog() {
        if (materialDialog != null) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }

    public void showPgDialog(String title, String content) {
        // An existing progress dialog is shown again as it is, and the new title and content are
        // ignored. For example, showPgDialog("A","x") followed by showPgDialog("B","y") still
        // shows A and x until dismissPgDialog clears the field.
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = new MaterialDialog.Builder(this)
                    .title(title)
                    .content(content)
                    .progress(true, 0)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show();
        }
    }

    public void showPgDialog(String title, String content, boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            // Unlike the two-argument form, back can cancel this dialog when cancelable is true,
            // but a touch outside it never does.
            progressDialog = new MaterialDialog.Builder(this)
                    .title(title)
                    .content(content)
                    .progress(true, 0)
                    .cancelable(cancelable)
                    .canceledOnTouchOutside(false)
                    .show();
        }
    }

    public void showPgDialog() {
        showPgDialog("加载中", "正在加载数据，请稍后...");
    }

    public void dismissPgDialog() {
        if (progressDialog != null) {
            // The field is set to null so the next showPgDialog builds a fresh dialog with the new
            // title and content.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * May only be called between showPgDialog and dismissPgDialog, because progressDialog is
     * dereferenced without a null check.
     */
    public void updatePgDialogContent(String message) {
        progressDialog.setContent(message);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    public void postEvent(Object messageEvent) {
        EventBus.getDefault().post(messageEvent);
    }

    public void onToolbarLeftIconClicked() {
        onBackPressed();
    }

    /**
     * Screens whose layout has no R.id.toolbar return early here. In that case toolbar,
     * toolbar_title and tvRightTitle all stay null.
     */
    private void internalInitToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        // The title is cleared after setSupportActionBar would otherwise show the activity label,
        // so the toolbar_title TextView is the only visible title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        tvRightTitle = findViewById(R.id.toolbar_right);

    }

    /**
     * Needs a layout with a toolbar, since toolbar is used without a null check. Passing 0 removes
     * the navigation icon. Any other resource id shows it, and a tap goes through
     * onToolbarLeftIconClicked, which subclasses may override.
     */
    public BaseActivity setToolbarLeftIcon(int iconResId) {
        if (iconResId != 0) {
            toolbar.setNavigationIcon(iconResId);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarLeftIconClicked();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
        return this;
    }

    public BaseActivity setToolbarTitle(String title) {
        // toolbar_title is only looked up when a toolbar exists, so this also needs a layout with
        // a toolbar.
        toolbar_title.setText(title);
        return this;
    }

    public void setToolbarTitleRight(int resid) {
        setToolbarTitleRight(getResources().getString(resid));
    }

    public void setToolbarTitleRight(CharSequence text) {
        if (tvRightTitle != null)
            tvRightTitle.setText(text);
    }

    public void setToolbarBackground(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }


    public BaseActivity setToolbarColor(Drawable toolbarBackground) {
        // View.setBackground exists from API 16. On older devices the call is skipped and the
        // toolbar keeps its background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(toolbarBackground);
        }
        return this;
    }


    @Override
    public void processUIMessage(Message message) {

    }

    public void postUIMessage(int what) {
        // Message.obtain(handler) takes a pooled message whose target is already safeHandler, so
        // sendToTarget queues it on that handler.
        Message message = Message.obtain(safeHandler);
        message.what = what;
        message.sendToTarget();
    }

    public void postUIMessage(int what, int arg1, int arg2, Object obj) {
        Message message = Message.obtain(safeHandler);
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        message.sendToTarget();
    }

    public void postUIMessage(int what, Bundle data) {
        Message message = Message.obtain(safeHandler);
        message.what = what;
        message.setData(data);
        message.sendToTarget();
    }


}
