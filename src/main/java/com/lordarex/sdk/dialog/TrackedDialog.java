package com.lordarex.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.util.log.Logger;

/**
 * 自定义dialog，用于跟踪创建和销毁状态
 */
public class TrackedDialog extends Dialog {

    /**
     * Registers itself in EPSDK.mListDialog each time it is shown and removes itself when
     * dismissed, so the SDK can track which dialogs are open.
     */
    public TrackedDialog(@NonNull Context context,
      int themeResId) {
        super(context, themeResId);
    }

    @Override public void dismiss() {
        // The base dismiss runs before the list removal, so the entry is dropped even when the
        // dialog was never shown.
        super.dismiss();
        Logger.info("销毁Dialog");
        if (EPSDK.getInstance().mListDialog != null) {
            EPSDK.getInstance().mListDialog.remove(this);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        Logger.info("创建Dialog");
        // The list is only touched when it exists; with a null list the dialog goes untracked.
        if (EPSDK.getInstance().mListDialog != null) {
            EPSDK.getInstance().mListDialog.add(this);
        }
    }
}
