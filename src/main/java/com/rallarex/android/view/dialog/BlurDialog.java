/*
 * Base for dialogs themed with blur_dialog, structured like BaseDialog. The constructor applies
 * the style and then calls the abstract onCreate, where subclasses set their content. The
 * setContentView overloads combine content, outside-touch cancelling (true by default) and window
 * size.
 */
package com.rallarex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rallarex.android.R;

/**
 * Dialog 基类
 */

public abstract class BlurDialog extends Dialog {

    public BlurDialog(Context context) {
        super(context, R.style.blur_dialog);
        // Called during construction, before subclass field initializers have run, so overrides
        // must not depend on those fields.
        onCreate();
    }

    protected abstract void onCreate();

    public void setContentView(int layoutResID, int width, int height) {
        setContentView(layoutResID, width, height, true);
    }

    public void setContentView(int layoutResID, int width, int height,
                               boolean TouchOutside) {
        // Cancel-on-outside-touch is set first, then the content, then the window size.
        setCanceledOnTouchOutside(TouchOutside);
        setContentView(layoutResID);
        getWindow().setLayout(width, height);
    }

    public void setContentView(View view, int width, int height) {
        setContentView(view, width, height, true);
    }

    public void setContentView(View view, int width, int height,
                               boolean TouchOutside) {
        setCanceledOnTouchOutside(TouchOutside);
        setContentView(view);
        // Accepts pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
        getWindow().setLayout(width, height);
    }

    protected void setAnimations(int animsStyleResID) {
        // animsStyleResID must be a style resource describing window enter and exit animations.
        getWindow().setWindowAnimations(animsStyleResID);
    }

    protected void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }
}
