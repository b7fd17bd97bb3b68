/*
 * Maps each ad position to the AdStateModel that AdManager builds from the host's position list,
 * so ad views can ask whether and how a position shows an ad. A later put for the same position
 * replaces the earlier entry.
 */
package com.brasanix.ad.android.cache;

import com.brasanix.ad.android.model.AdStateModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The position table of the ad host: which positions show an ad, and with which builder
 * (AdStateModel.dtType: 1 multi, 2 text, 3 big picture).
 */
public class AdPositionsCache {

    private Map<Integer, AdStateModel> adStates = new HashMap<Integer, AdStateModel>();

    /**
     * null when the position shows no ad. Position 0 (the value the position resources give to
     * turn an ad off) never does.
     */
    public AdStateModel getAdState(int position) {
        if (position == 0) {
            return null;
        }
        return adStates.get(position);
    }

    public void putAdState(int position, AdStateModel adStateModel) {
        adStates.put(position, adStateModel);
    }
}
