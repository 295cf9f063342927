package com.pribevel.wechatrestore.common;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.BaseResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.SafeHandler;
import com.pribevel.wechatrestore.utils.ToastUtil;

import de.mrapp.android.dialog.MaterialDialog;

/**
 * Account deletion in three steps: a confirmation dialog, then a password prompt, then the server
 * request. The result is handled in the continueOnUI step.
 */
public class DeleteSelfUtils {


    private Context context;
    private Runnable onDeleteSuccess;
    private SafeHandler safeHandler;

    public DeleteSelfUtils(Context context, SafeHandler safeHandler) {
        this.context = context;
        this.safeHandler = safeHandler;
    }

    /**
     * The callback is stored and runs only after the server reports success. Calling this again
     * replaces it.
     */
    public void showDeleteSelfDialog(Runnable onDeleteSuccess) {
        this.onDeleteSuccess = onDeleteSuccess;
        // The buttons are swapped on purpose: the positive button cancels, and deletion sits on
        // the negative button.
        new MaterialDialog.Builder(context)
                .setMessage("确定要注销账号吗？注销后帐号相关信息将会删除，请谨慎操作。")
                .setPositiveButton("取消", (dlg, which) -> dlg.dismiss())
                .setNegativeButton("注销", (dlg, which) -> {
                    dlg.dismiss();
                    showPasswordDialog();
                })
                .show();
    }

    private void showPasswordDialog() {
        EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutParams);
        new MaterialDialog.Builder(context)
                .setView(editText)
                .setTitle("请输入您的登录密码")
                .setPositiveButton("确认", (dlg, which) -> {
                    String password = editText.getText().toString().trim();
                    // The input is trimmed, so whitespace-only input counts as empty. The dialog
                    // stays open so the user can try again.
                    if (password.length() == 0) {
                        ToastUtil.showToast("请输入密码");
                    } else {
                        dlg.dismiss();
                        deleteSelf(password);
                    }
                })
                .setNegativeButton("取消", (dlg, which) -> dlg.dismiss())
                .show();
    }

    private void deleteSelf(String password) {
        // The username comes from the cached login, and the typed password is sent along with it.
        LoginData loginData = CacheUtil.getLoginData();
        String userName = loginData.getUsername();
        safeHandler.newChainRunBuilder()
                .beginOnMulti(()->{
                    return HttpManager.deleteSelf(userName, password);
                })
                .continueOnUI(data ->{
                    // HttpManager returns a failure response instead of throwing. For example, a
                    // network exception shows "注销失败，网络错误".
                    BaseResponse res = (BaseResponse)data;
                    if(res.isOk()){
                        ToastUtil.showToast("注销成功");
                        // The callback is optional; without one, a successful deletion only shows
                        // the toast.
                        if(this.onDeleteSuccess != null){
                            this.onDeleteSuccess.run();
                        }
                    }else{
                        ToastUtil.showToast("注销失败，" + res.getMessage());
                    }
                })
                .start();
    }


}
