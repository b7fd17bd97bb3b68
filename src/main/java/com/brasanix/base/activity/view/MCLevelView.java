/*
 * Shows a user's level as small 9dp icons inside a caller-supplied LinearLayout, building all
 * children once in the constructor. countLevel splits the level into sun, moon and star counts.
 * The flag picks one of two renderers: a single row capped at four icons plus a trailing marker
 * icon, or rows of three. Each icon is a fresh ImageView whose drawable is looked up by name
 * through MCResource.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * 用户的等级显示View,可以设置为单行显示，也可以设置为multi-row显示
 */
public class MCLevelView {
    private MCResource resource ;
    private Context context;
    private LinearLayout levelBox ;
    private class MCLevel {
        
        int star ;
        
        int moon ;
        
        int sun ;
        
        int crown ;
    }
    
    public MCLevelView(Context context,int level ,LinearLayout levelBox,LayoutInflater inflater,int flag) {
        this.resource    = MCResource.getInstance(context) ;
        this.levelBox    = levelBox ;
        this.context     = context ;
        
        // Any flag other than 1 selects the wrapped, three-per-row layout.
        if (flag==1) this.updateView(this.countLevel(level));
        else this.updateWrapView(this.countLevel(level)) ;
    }
    
    /**
     * Splits the level by base 4 and then base 2: for example, level 11 gives sun 2, remainder 3
     * gives moon 1, and remainder 1 gives star 1. Moon and star are therefore each 0 or 1, and
     * crown is left at 0.
     */
    private MCLevel countLevel(int level) {
        MCLevel l = new MCLevel() ;
        l.sun    = level/4 ;
        level    = level % 4 ;
        l.moon   = level/2 ;
        level    = level % 2 ;
        l.star   = level ;
        
        return l ;
    }
    
    private void updateView(MCLevel l) {
        // Keeps a second, unattached instance of each icon so the short row below can be rebuilt
        // without reusing views already added to levelBox.
        List<View> list = new ArrayList<View>() ;
        
        for (int i=0 ;i<l.crown ;i++) {
            list.add(this.getLeveItemView("mc_forum_icons_level_4")) ;
            this.levelBox.addView(this.getLeveItemView("mc_forum_icons_level_4")) ;
        }
        for (int i=0 ;i<l.sun ;i++) {
            this.levelBox.addView(this.getLeveItemView("mc_forum_icons_level_1")) ;
            list.add(this.getLeveItemView("mc_forum_icons_level_1")) ;
        }
        for (int i=0 ;i<l.moon ;i++) {
            this.levelBox.addView(this.getLeveItemView("mc_forum_icons_level_3")) ;
            list.add(this.getLeveItemView("mc_forum_icons_level_3")) ;
        }
        for (int i=0 ;i<l.star ;i++) {
            this.levelBox.addView(this.getLeveItemView("mc_forum_icons_level_2")) ;
            list.add(this.getLeveItemView("mc_forum_icons_level_2")) ;
        }
        
        // With more than three icons the row is truncated. Level 11 gives 2+1+1 = 4, so the first
        // four list icons are kept and the level_5 icon is appended. removeAllViews also drops any
        // children levelBox held before construction.
        if ((l.moon+l.star+l.sun)>3) {
            this.levelBox.removeAllViews() ;
            for (int i=0 ;i<4 ;i++) {
                this.levelBox.addView(list.get(i)) ;
            }
            this.levelBox.addView(this.getLeveItemView("mc_forum_icons_level_5")) ;
        }
    }
    private void updateWrapView(MCLevel l) {
        List<View> list = new ArrayList<View>() ;
        
        for (int i=0 ;i<l.sun ;i++) 
            list.add(this.getLeveItemView("mc_forum_icons_level_1")) ;
        for (int i=0 ;i<l.moon ;i++) 
            list.add(this.getLeveItemView("mc_forum_icons_level_3")) ;
        for (int i=0 ;i<l.star ;i++) 
            list.add(this.getLeveItemView("mc_forum_icons_level_2")) ;
        for (int i=0 ;i<l.crown ;i++) 
            list.add(this.getLeveItemView("mc_forum_icons_level_4")) ;
        
        // Ceiling of size/3: five icons give 2 rows, holding indexes 0-2 and 3-4.
        int time ;
        if (list.size()%3 == 0)
            time = list.size()/3 ;
        else
            time = (list.size()/3) + 1 ;
        
        for (int i=0 ;i<time ;i++) {
            LinearLayout layout = new LinearLayout(context) ;
            
            for (int j=i*3 ;j<(i*3+3) && (j<list.size()) ;j++) {
                View view = list.get(j) ;
                layout.addView(view) ;
            }
            levelBox.addView(layout) ;
        }
    }
    
    private View getLeveItemView(String drawableId) {
        ImageView levelImg = new ImageView(context) ;
        // Converts 9dp to raw pixels for this device, so icons keep a fixed physical size.
        int dip = PhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 9) ;
        levelImg.setLayoutParams(new LinearLayout.LayoutParams(dip, dip)) ;
        levelImg.setImageResource(resource.getDrawableId(drawableId)) ;
        return levelImg ;
    }
}
