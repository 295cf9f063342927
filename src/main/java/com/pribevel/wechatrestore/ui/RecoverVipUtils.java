/*
 * showDialog collects the order number and hands it to transferVip. transferVip calls the server
 * in the beginOnMulti step and reacts in the continueOnUI step, and safeHandler carries both
 * steps.
 */
package com.pribevel.wechatrestore.ui;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.SafeHandler;
import com.pribevel.wechatrestore.utils.ToastUtil;

import de.mrapp.android.dialog.MaterialDialog;

/**
 * 恢复会员: asks for the pay order number of an earlier purchase and moves that order's VIP to the
 * logged-in account through the server. The returned VIP info is cached before the callback runs.
 */
public class RecoverVipUtils {

    /**
     * onRecoverSuccess may be null. It runs only after a successful transfer, once the new VIP
     * info is already in CacheUtil.
     */
    public static void showDialog(Context context, SafeHandler safeHandler, Runnable onRecoverSuccess) {
        EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint("支付订单号");
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutParams);
        new MaterialDialog.Builder(context)
                .setTitle("恢复会员")
                .setMessage("请输入购买会员时的支付订单号")
                .setView(editText)
                .setPositiveButton("确认", (dlg, which) -> {
                    // The input is trimmed first, so an entry of only spaces counts as empty and
                    // is rejected with a toast. The dialog is dismissed only for a non-empty
                    // number.
                    String payorderno = editText.getText().toString().trim();
                    if (payorderno.length() == 0) {
                        ToastUtil.showToast("请输入订单号");
                    } else {
                        dlg.dismiss();
                        transferVip(safeHandler, payorderno, onRecoverSuccess);
                    }
                })
                .setNegativeButton("取消", (dlg, which) -> dlg.dismiss())
                .show();
    }

    private static void transferVip(SafeHandler safeHandler, String payorderno, Runnable onRecoverSuccess) {
        // The first step returns the response object itself, so the second step receives it and
        // casts it back.
        safeHandler.newChainRunBuilder()
                .beginOnMulti(() -> {
                    DataResponse<VipInfoData> res = HttpManager.transferVip(payorderno);
                    if (res.isOk()) {
                        // The VIP info is cached in the first step, before the UI step runs, so
                        // onRecoverSuccess already sees the new membership. A failed response
                        // leaves the cache untouched.
                        CacheUtil.setVipInfo(res.getData());
                    }
                    return res;
                })
                .continueOnUI(data -> {
                    @SuppressWarnings("unchecked") DataResponse<VipInfoData> res = (DataResponse<VipInfoData>) data;
                    if (res.isOk()) {
                        ToastUtil.showToast("会员恢复成功");
                        if (onRecoverSuccess != null) {
                            onRecoverSuccess.run();
                        }
                    } else {
                        // On failure the server's message is shown unchanged.
                        ToastUtil.showToast(res.getMessage());
                    }
                })
                .start();
    }
}
