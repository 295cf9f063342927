// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which Maven Central does not serve.
package com.bytedance.sdk.openadsdk.dislike;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of an app's own dislike dialog, given to TTNativeExpressAd.setDislikeDialog.
 */
public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
