/*
 * Home-screen publish menu dialog offering topic and poll entries. Its layout and views are
 * resolved by name through MCResource in onCreate. Every shown click target only dismisses the
 * dialog. The overridden show and dismiss mirror the dialog's visibility onto the optional main
 * publish button's selected state, so that button looks active while the menu is open.
 */
package com.brasanix.base.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brasanix.base.activity.utils.MCResource;

/** 
 * 主页发布话题、发布投票菜单显示和隐藏
 */
public class MCPublishMenuDialog extends Dialog {
    private LinearLayout topicBox ;
    private LinearLayout pollBox ;
    private MCResource mcResource ;
    /**
     * Null when built with the one-argument constructor, in which case show and dismiss skip the
     * selected-state toggle.
     */
    private View publishBtn ;
    private Context context ;
    
    public static final int HOME_PUBLIC_TOPIC = 1 ;
    
    public static final int HOME_PUBLIC_POLL  = 2 ;
    
    public  MCPublishMenuDialog(Context context) {
        super(context);
        this.context = context ;
    }
    
    public  MCPublishMenuDialog(Context context, int theme,View mainBtn) {
        super(context, theme);
        this.context = context ;
        this.publishBtn = mainBtn ;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on the first show, so the box and button fields stay null until the dialog has been
        // shown.
        super.onCreate(savedInstanceState);
        
        this.mcResource = MCResource.getInstance(context) ;
        this.setContentView(mcResource.getLayoutId("mc_forum_publish_dialog")) ;
        
        this.topicBox = (LinearLayout) this.findViewById(mcResource.getViewId("mc_forum_home_public_topic_box")) ;
        this.pollBox  = (LinearLayout) this.findViewById(mcResource.getViewId("mc_forum_home_public_poll_box")) ;
        
        Button topicBtn = (Button) this.findViewById(mcResource.getViewId("mc_forum_home_public_topic_btn")) ;
        Button pollBtn  = (Button) this.findViewById(mcResource.getViewId("mc_forum_home_public_poll_btn")) ;
        
        // A touch outside the menu closes it, the same as tapping an entry.
        this.setCanceledOnTouchOutside(true) ;
        
        // The whole box row and its inner button both close the menu, so taps anywhere on an entry
        // behave alike.
        this.topicBox.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                MCPublishMenuDialog.this.dismiss() ;
            }
        });
        
        this.pollBox.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                MCPublishMenuDialog.this.dismiss() ;
            }
        });
        
        topicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCPublishMenuDialog.this.dismiss() ;
            }
        });
        pollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCPublishMenuDialog.this.dismiss() ;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Marked selected only after super.show() so the button reflects a dialog that is actually
        // displayed.
        if (this.publishBtn!=null) this.publishBtn.setSelected(true) ;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared on every dismissal path that goes through this method, including the entry click
        // handlers above.
        if (this.publishBtn!=null) this.publishBtn.setSelected(false) ;
    }
    
}
