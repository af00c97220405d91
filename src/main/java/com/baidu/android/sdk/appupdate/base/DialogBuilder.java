/*
 * Wraps one Dialog built from the sdk_appupdate_dialog layout, resolving the layout and its views
 * by name through ResourcProxyPri; callers fill in the title, message and buttons, then call
 * show(). The theme comes from a static provider shared by every builder, so it must be set before
 * the constructor runs to take effect.
 */
package com.baidu.android.sdk.appupdate.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.wolf.sdk.pri.common.repository.ResourcProxyPri;
import com.baidu.wolf.sdk.pubinter.appupdate.IDialogStyleProvider;

/**
 * The update dialog. A button click runs its listener and dismisses the dialog; the negative
 * button shows only when set.
 */
public class DialogBuilder {
    private static IDialogStyleProvider dialogStyleProvider;
    private Dialog dialog;

    public static void setDialogStyleProvider(IDialogStyleProvider provider) {
        dialogStyleProvider = provider;
    }

    public DialogBuilder(Activity activity) {
        // With no provider the theme id is 0, which lets Dialog fall back to the context's default
        // dialog theme.
        dialog = new Dialog(activity, dialogStyleProvider == null ? 0 : dialogStyleProvider.getDialogThemeId());
        dialog.setContentView(ResourcProxyPri.getIdentifier(activity, "layout", "sdk_appupdate_dialog"));
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setMessage(String message) {
        ((TextView) findView("sdk_appupdate_dialog_message")).setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton("sdk_appupdate_dialog_btn_positive", text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton("sdk_appupdate_dialog_btn_negative", text, listener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    private void setButton(String name, String text, final View.OnClickListener listener) {
        Button button = (Button) findView(name);
        button.setText(text);
        // Making the button visible here is what shows it; AppUpdateTest finds an unset negative
        // button GONE.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), and dismissing does not fire the
                // OnCancelListener, which only a cancel such as the back key on a cancelable
                // dialog triggers.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    private View findView(String name) {
        // Looks names up against the dialog's context, which works because the constructor has
        // already set the content view.
        return dialog.findViewById(ResourcProxyPri.getIdentifier(dialog.getContext(), "id", name));
    }
}
