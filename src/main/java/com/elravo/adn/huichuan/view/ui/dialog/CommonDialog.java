/*
 * The builder collects the content view, background, gravity, cancel options and dim option, then
 * build() creates a fresh dialog and applies them. Window options are applied only when the dialog
 * has a window. By default the dialog is centred, cancelable, dimmed and closed by a touch
 * outside. Each call to build() makes a new dialog from the builder's current state.
 */
package com.elravo.adn.huichuan.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 无标题的通用弹窗，由 {@link CommonDialogBuilder} 配置内容、背景、位置
 */
public class CommonDialog extends Dialog {

    /**
     * Private, so dialogs are only created through the builder.
     */
    private CommonDialog(Context context) {
        super(context);
        // Has to run before any content is set, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class CommonDialogBuilder {

        private final Context context;
        private View contentView;
        private Drawable background;
        private int gravity = Gravity.CENTER;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean dimEnabled = true;
        private DialogInterface.OnCancelListener onCancelListener;

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonDialogBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public CommonDialogBuilder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public CommonDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public CommonDialogBuilder setDimEnabled(boolean dimEnabled) {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public CommonDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog(context);
            // Without a content view, the dialog keeps its empty default content.
            if (contentView != null) {
                dialog.setContentView(contentView);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // A null listener is passed on as it is, leaving cancel events unreported.
            dialog.setOnCancelListener(onCancelListener);
            Window window = dialog.getWindow();
            if (window != null) {
                // When no background is given, the window keeps the background from its theme.
                if (background != null) {
                    window.setBackgroundDrawable(background);
                }
                window.setGravity(gravity);
                // Dimming stays as the theme sets it unless it is disabled; the code only ever
                // clears the flag and never adds it.
                if (!dimEnabled) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            return dialog;
        }
    }
}
