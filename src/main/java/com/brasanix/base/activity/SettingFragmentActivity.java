/*
 * Reads the signed-in user id once, then shows two on/off switches stored in sharedPreferencesDB:
 * picture mode, which is global, and location, which is keyed by that user id. Each tap reads the
 * stored flag, saves its opposite and redraws the button through updateFlagBtn, so the drawable
 * always matches what is saved. The logout row appears only for a signed-in user and asks for
 * confirmation first. The about row opens AboutActivity.
 */
package com.brasanix.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

/**
 * The settings: picture mode (pictures and icons are loaded only while it is on), location (kept
 * per user: the nearby lists and the location of posts only work while it is on), logout of the
 * signed-in user, and the about screen.
 */
public class SettingFragmentActivity extends BaseFragmentActivity {

    private Button backBtn;
    private Button picModeBtn;
    private Button locationBtn;
    private TextView logoutText;
    private ImageView logoutLine;
    private RelativeLayout aboutBox;
    private UserService userService;
    private long userId;

    @Override
    protected void initData() {
        super.initData();
        userService = new UserServiceImpl(this);
        // userId is captured once here, and every location flag read or written on this screen
        // uses this value.
        userId = userService.getLoginUserId();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_settting_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        picModeBtn = (Button) findViewById(resource.getViewId("mc_forum_pic_mode_btn"));
        locationBtn = (Button) findViewById(resource.getViewId("mc_forum_close_location_flag_btn"));
        logoutText = (TextView) findViewById(resource.getViewId("mc_forum_user_logout_text"));
        logoutLine = (ImageView) findViewById(resource.getViewId("mc_forum_logout_line"));
        aboutBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_about_box"));

        // The buttons are drawn from the stored flags before any listener exists, so the first
        // view already matches the store.
        updateFlagBtn(picModeBtn, sharedPreferencesDB.getPicModeFlag());
        updateFlagBtn(locationBtn, sharedPreferencesDB.getLocationFlag(userId));
        // Only a signed-in user can log out.
        if (userService.isLogin()) {
            // The divider line is shown and hidden together with the logout text, so no line is
            // left hanging on its own.
            logoutText.setVisibility(View.VISIBLE);
            logoutLine.setVisibility(View.VISIBLE);
        } else {
            logoutText.setVisibility(View.GONE);
            logoutLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        picModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the stored flag rather than a field, so each tap flips whatever
                // is saved. For example, a stored true becomes false and the normal drawable.
                boolean picMode = !sharedPreferencesDB.getPicModeFlag();
                sharedPreferencesDB.setPicModeFlag(picMode);
                updateFlagBtn(picModeBtn, picMode);
            }
        });

        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same flip, keyed by the userId read in initData.
                boolean location = !sharedPreferencesDB.getLocationFlag(userId);
                sharedPreferencesDB.setLocationFlag(userId, location);
                updateFlagBtn(locationBtn, location);
            }
        });

        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingFragmentActivity.this)
                        .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                        .setMessage(resource.getStringId("mc_forum_logout_dialog"))
                        .setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The forum logout runs first, then the config's
                                        // onLogoutClick hook gets this activity.
                                        MCForumHelper.LogoutForum(SettingFragmentActivity.this);
                                        MCForumHelper.getForumConfig().onLogoutClick(
                                                SettingFragmentActivity.this);
                                    }
                                })
                        .setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"), null)
                        .show();
            }
        });

        aboutBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingFragmentActivity.this, AboutActivity.class));
            }
        });
    }

    /**
     * A flag that is on shows the selected switch drawable, an off one the normal drawable.
     */
    private void updateFlagBtn(Button flagBtn, boolean flag) {
        if (flag) {
            flagBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_set_icon1_h"));
        } else {
            flagBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_set_icon1_n"));
        }
    }
}
