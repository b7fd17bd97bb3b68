/*
 * Keeps one lazily created configuration object that stores a callback implementation for screen
 * clicks, user id lookup and back presses, plus a static search base URL. Callers get the shared
 * object through getInstance, register the callback with setPlazaDelegate, and read it back later.
 */
package com.brasanix.plaza.android.ui.activity.delegate;

import android.content.Context;

import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.service.model.SearchModel;

public class PlazaConfig {

    private static PlazaConfig plazaConfig;

    private PlazaDelegate plazaDelegate;

    public interface PlazaDelegate {
        public void onAboutClick(Context context);

        public void onSetClick(Context context);

        public void onPersonalClick(Context context);

        public void onSearchItemClick(Context context, SearchModel searchModel);

        public void onAppItemClick(Context context, PlazaAppModel plazaAppModel);

        public long getUserId(Context context);

        public boolean onPlazaBackPressed(Context context);
    }

    public static PlazaConfig getInstance() {
        if (plazaConfig == null) {
            plazaConfig = new PlazaConfig();
        }
        return plazaConfig;
    }

    /**
     * Returns null until setPlazaDelegate has been called; a later call replaces the earlier
     * callback.
     */
    public PlazaDelegate getPlazaDelegate() {
        return plazaDelegate;
    }

    public void setPlazaDelegate(PlazaDelegate plazaDelegate) {
        this.plazaDelegate = plazaDelegate;
    }
    
    /**
     * Starts as null and is a mutable static field, separate from the shared instance.
     */
    public static String BASE_SEARCH_REQUEST_URL = null;
}
