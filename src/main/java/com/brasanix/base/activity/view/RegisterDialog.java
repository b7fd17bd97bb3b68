/*
 * Builds everything in the constructor, with no title, the register layout and a transparent
 * window, and closes on a tap; showDialog simply shows it.
 */
package com.brasanix.base.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.brasanix.base.activity.utils.MCResource;

/**
 * Shown after a successful check-in ("sign"): the layout "mc_forum_register_dialog" on a
 * transparent window. A tap on it, or outside it, closes it.
 */
public class RegisterDialog extends Dialog {
    private MCResource resource;

    public RegisterDialog(Context context) {
        super(context);
        resource = MCResource.getInstance(context);
        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resource.getLayoutId("mc_forum_register_dialog"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        findViewById(resource.getViewId("mc_forum_register_layout")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    public void showDialog() {
        show();
    }
}
