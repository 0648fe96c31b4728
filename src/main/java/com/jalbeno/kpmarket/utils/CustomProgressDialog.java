/*
 * Builds a centred, title-less loading dialog from the dialog_progress layout.
 */
package com.jalbeno.kpmarket.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.jalbeno.kpmarket.R;

/**
 * 加载中对话框（dialog_progress：ProgressBar + 提示文字 tv_loadingmsg）
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Touches outside the dialog do not close it, but the back key still cancels it, since
        // cancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
