/*
 * Base for dialogs themed with FullScreenDialog whose subclasses build their content in onCreate,
 * which the constructor calls. The setContentView overloads set a layout or view, whether touching
 * outside cancels the dialog (true by default), and the window size in one call. setAnimations and
 * setGravity adjust the dialog's window.
 */
package com.rallarex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rallarex.android.R;

/**
 * 自定义 Dialog 基类
 */

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.FullScreenDialog);
        // onCreate runs inside the superclass constructor, before subclass field initializers, so
        // overrides cannot rely on those fields yet.
        onCreate();
    }

    protected abstract void onCreate();

    public void setContentView(int layoutResID, int width, int height) {
        setContentView(layoutResID, width, height, true);
    }

    public void setContentView(int layoutResID, int width, int height, boolean TouchOutside) {
        setCanceledOnTouchOutside(TouchOutside);
        setContentView(layoutResID);
        // Width and height go to the window's layout, so pixel sizes or the MATCH_PARENT and
        // WRAP_CONTENT constants are accepted.
        getWindow().setLayout(width, height);
    }

    public void setContentView(View view, int width, int height) {
        setContentView(view, width, height, true);
    }

    public void setContentView(View view, int width, int height, boolean TouchOutside) {
        setCanceledOnTouchOutside(TouchOutside);
        setContentView(view);
        getWindow().setLayout(width, height);
    }

    protected void setAnimations(int animsStyleResID) {
        getWindow().setWindowAnimations(animsStyleResID);
    }

    protected void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

}
