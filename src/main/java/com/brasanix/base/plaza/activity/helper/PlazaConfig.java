/*
 * Routes the plaza screen's callbacks into forum screens: app tiles, the personal, settings and
 * about entries, back presses and the user id query. App tiles are matched by comparing their
 * model name with localized resource strings. The two nearby features open only when the location
 * flag stored for the logged-in user is set. Login checks go through LoginInterceptor, and its
 * dialog variant guards the nearby-user and recommended-user screens. The only state kept is an
 * activity observer that is reused across back presses.
 */
package com.brasanix.base.plaza.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brasanix.base.activity.AboutActivity;
import com.brasanix.base.activity.LoginActivity;
import com.brasanix.base.activity.SettingFragmentActivity;
import com.brasanix.base.activity.UserFriendsActivity;
import com.brasanix.base.activity.UserSurroundActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.observable.ActivityObserver;
import com.brasanix.base.activity.service.LoginInterceptor;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.person.activity.UserHomeActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.service.model.SearchModel;

public class PlazaConfig implements com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig.PlazaDelegate{
    
    private ActivityObserver activityObserver;

    @Override
    public void onAppItemClick(Context context, PlazaAppModel paAppModel) {
        // Branches are tried in order and compared by exact string equality, so a model name that
        // matches none of the three strings does nothing.
        if(paAppModel.getModelName().equals(MCResource.getInstance(context).getString("mc_forum_surround_user"))){
            
            // Nearby users need both the location flag and a passed login check. When the flag is
            // off, a long toast points the user to the location setting instead.
            if(SharedPreferencesDB.getInstance(context).getLocationFlag(new UserServiceImpl(context).getLoginUserId())){
                if(LoginInterceptor.doInterceptorByDialog(context, MCResource.getInstance(context), UserSurroundActivity.class, null)){
                    Intent intent = new Intent(context, UserSurroundActivity.class);
                    // The same target activity serves nearby users (type 2) and nearby topics
                    // (type 1), and this extra is the only thing that tells them apart.
                    intent.putExtra("surround_type", 2);
                    context.startActivity(intent);
                }
            }else{
                Toast.makeText(context, MCResource.getInstance(context).getString("mc_forum_location_setting_flag"), Toast.LENGTH_LONG).show();
            }
        }else if(paAppModel.getModelName().equals(MCResource.getInstance(context).getString("mc_forum_surround_topic"))){
            // Unlike the nearby-user branch, nearby topics open without any login check once the
            // location flag is set.
            if(SharedPreferencesDB.getInstance(context).getLocationFlag(new UserServiceImpl(context).getLoginUserId())){
                Intent intent = new Intent(context, UserSurroundActivity.class);
                intent.putExtra("surround_type", 1);
                context.startActivity(intent);
            }else{
                Toast.makeText(context, MCResource.getInstance(context).getString("mc_forum_location_setting_flag"), Toast.LENGTH_LONG).show();
            }
        }else if(paAppModel.getModelName().equals(MCResource.getInstance(context).getString("mc_forum_recommend_users"))){
            if(LoginInterceptor.doInterceptorByDialog(context, MCResource.getInstance(context), UserFriendsActivity.class, null)){
                Intent intent = new Intent(context, UserFriendsActivity.class);
                // Type 3 is the value this screen passes to UserFriendsActivity for the
                // recommended-user entry.
                intent.putExtra("friendType", 3);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onSearchItemClick(Context context, SearchModel searchModel) {
        
    }

    @Override
    public long getUserId(Context context) {
        UserService userService;
        // Stays 0 when the login check fails, so callers receive 0 for a user who is not logged
        // in.
        long userId = 0;
        if(!LoginInterceptor.doInterceptor(context, null)){
        }else{
            userService = new UserServiceImpl(context);
            userId = userService.getLoginUserId();    
        }
        return userId;
    }
    
    @Override
    public boolean onPlazaBackPressed(Context context) {
        // Created lazily on the first back press and kept afterwards, so every notification passes
        // the same observer instance.
        if(activityObserver == null){
            activityObserver = new ActivityObserver(context);
        }
        // The observable's answer is handed back unchanged as this delegate's back-press result.
        boolean isInterceptBack = ForumApplication.getInstance().getActivityObservable().notifyActivityDestory(activityObserver);
        return isInterceptBack;
    }

    @Override
    public void onPersonalClick(Context context) {
        Intent intent;
        UserService userService = new UserServiceImpl(context);
        boolean isLogin = userService.isLogin();
        // Read before the login check but used only on the logged-in branch, where it selects
        // whose home page opens.
        long loginUserId = userService.getLoginUserId();
        if(isLogin){
            intent = new Intent(context, UserHomeActivity.class);
            intent.putExtra("userId", loginUserId);
            context.startActivity(intent);
        }else{
            // Without a login, the personal entry opens the login screen instead of a home page.
            intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onSetClick(Context context) {
        Intent intent = new Intent(context, SettingFragmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onAboutClick(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
    
}
