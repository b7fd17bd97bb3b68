/*
 * Singleton state behind the ad views. init stores the forum key, channel and user, drops all
 * cached state, cancels running fetches and starts requestHaveAd. That task posts to the positions
 * address; on success it stores an AdPositionsCache and chains into requestAdDatas, which posts to
 * the datas address and stores an AdDatasCache with its fetch time and cycle. Both fetches run as
 * AsyncTasks whose onPostExecute writes the fields on the UI thread. A new fetch of a kind is
 * skipped while one of that kind is still running. Callers can refresh the ads with isOverDue and
 * requestAdDatas with force set.
 */
package com.brasanix.ad.android.ui.widget.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.ad.android.cache.AdDatasCache;
import com.brasanix.ad.android.cache.AdPositionsCache;
import com.brasanix.ad.android.constant.AdApiConstant;
import com.brasanix.ad.android.constant.AdConstant;
import com.brasanix.ad.android.model.AdContainerModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.AdStateModel;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.RequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what the ad views share: the position table and the ad data fetched from the ad host
 * (the string resource mc_ad_channel_url), the tasks fetching them, and the ads already shown
 * in list rows, by list tag and row.
 */
public class AdManager implements AdApiConstant, AdConstant {

    private static AdManager adManager;

    /**
     * Sent with every ad request through adParams and set by init.
     */
    private String forumKey;
    private String channelId;
    private long userId;

    private AdPositionsCache adPositionsCache;
    private AdDatasCache adDatasCache;
    /**
     * Kept so a second fetch is not started while one runs, and so init can cancel it.
     */
    private AsyncTask<Context, Void, AdPositionsCache> haveAdTask;
    private AsyncTask<Context, Void, AdDatasCache> requestAdTask;
    /** the last position request could not reach the host */
    private boolean haveNoNet;

    /**
     * Keyed by list tag, then by row. It is emptied by init, and per tag by recyclAdByTag. Nothing
     * in this class fills it; it is handed out through getActivityAdCache.
     */
    private Map<String, Map<Integer, AdContainerModel>> activityAdCache = new HashMap<String, Map<Integer, AdContainerModel>>();

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (adManager == null) {
            adManager = new AdManager();
        }
        return adManager;
    }

    /**
     * Forgets what was fetched for an earlier forum or user and asks the position table again.
     */
    public void init(Context context, String forumKey, String channelId, long userId) {
        this.forumKey = forumKey;
        this.channelId = channelId;
        this.userId = userId;
        // Cleared before the new fetch, so views that ask during the fetch see no positions and no
        // ads rather than those of the earlier forum or user.
        adPositionsCache = null;
        adDatasCache = null;
        if (haveAdTask != null) {
            // cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute
            // for a cancelled task, so an old reply cannot overwrite the new state.
            haveAdTask.cancel(false);
        }
        if (requestAdTask != null) {
            requestAdTask.cancel(false);
        }
        haveAdTask = null;
        requestAdTask = null;
        haveNoNet = false;
        activityAdCache.clear();
        requestHaveAd(context);
    }

    /**
     * Fetches the position table, unless a fetch is running; then the ads, so they are there when
     * the first ad view asks.
     */
    public void requestHaveAd(Context context) {
        // A pending or running task blocks a new one. Once it has finished, or after init has set
        // it to null, a new one may start.
        if (haveAdTask != null && haveAdTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // The application context is used so the task does not hold on to an activity.
        final Context appContext = context.getApplicationContext();
        haveAdTask = new AsyncTask<Context, Void, AdPositionsCache>() {

            private boolean noNet;

            @Override
            protected AdPositionsCache doInBackground(Context... params) {
                JSONObject reply = RequestHelper.postUrl(getBaseUrl(params[0]) + "positions",
                        adParams(params[0]));
                if (!RequestHelper.isOk(reply)) {
                    // Only a connection failure marks no net; other failures, such as a host error
                    // code, leave the flag false.
                    noNet = RequestHelper.CONNECTION_FAIL.equals(RequestHelper.getErrorCode(reply));
                    return null;
                }
                AdPositionsCache positions = new AdPositionsCache();
                JSONArray list = reply.optJSONArray(RES_POLIST);
                // A missing list gives an empty table, which still counts as success and still
                // triggers the ad fetch.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject row = list.optJSONObject(i);
                    AdStateModel adStateModel = new AdStateModel();
                    // Every listed position shows an ad; positions not listed get null from
                    // getAdState.
                    adStateModel.setHaveAd(true);
                    adStateModel.setDtType(row.optInt(RES_DT));
                    positions.putAdState(row.optInt(PO), adStateModel);
                }
                return positions;
            }

            @Override
            protected void onPostExecute(AdPositionsCache result) {
                // Copied on the UI thread from this task's own flag, so a successful fetch resets
                // haveNoNet to false.
                haveNoNet = noNet;
                if (result != null) {
                    adPositionsCache = result;
                    // Called without force, so ads already cached are kept. After init the cache
                    // is empty, so the first successful position fetch does fetch the ads.
                    requestAdDatas(appContext, false);
                }
            }
        };
        haveAdTask.execute(appContext);
    }

    /**
     * Fetches the ads, unless a fetch is running; without force, only when none are cached.
     */
    public void requestAdDatas(Context context, boolean force) {
        if (requestAdTask != null && requestAdTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // For example, after init adDatasCache is null, so the chained call fetches; a later
        // position fetch finds the cache set and stops here.
        if (!force && adDatasCache != null) {
            return;
        }
        requestAdTask = new AsyncTask<Context, Void, AdDatasCache>() {

            @Override
            protected AdDatasCache doInBackground(Context... params) {
                JSONObject reply = RequestHelper.postUrl(getBaseUrl(params[0]) + "datas",
                        adParams(params[0]));
                if (!RequestHelper.isOk(reply)) {
                    return null;
                }
                AdDatasCache datas = new AdDatasCache();
                datas.setTime(System.currentTimeMillis());
                // The host gives the cycle in seconds; for example, 300 becomes 300000 ms. A
                // missing cycle gives 0, so isOverDue is true once a millisecond has passed.
                datas.setCycle(reply.optLong(RES_CYCLE) * 1000);
                JSONArray list = reply.optJSONArray(RES_LIST);
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject row = list.optJSONObject(i);
                    AdModel adModel = new AdModel();
                    adModel.setAid(row.optLong(RES_AID));
                    adModel.setTx(row.optString(RES_TX));
                    adModel.setPu(row.optString(RES_PU));
                    adModel.setUrl(row.optString(RES_URL));
                    adModel.setDu(row.optString(RES_DU));
                    adModel.setTel(row.optString(RES_TEL));
                    adModel.setGt(row.optInt(RES_GT));
                    // Ads with the same data type go into one list in the order they are listed,
                    // which decides the ones shown first.
                    datas.addAdModel(row.optInt(RES_DT), adModel);
                }
                return datas;
            }

            @Override
            protected void onPostExecute(AdDatasCache result) {
                // a failed refresh keeps what was there
                if (result != null) {
                    adDatasCache = result;
                }
            }
        };
        requestAdTask.execute(context.getApplicationContext());
    }

    /** whether the cached ads have outlived their cycle */
    public boolean isOverDue() {
        // For example, ads fetched at time 1000 with a cycle of 60000 are overdue from time 61001
        // on. With no ads cached, the ads are never overdue.
        return adDatasCache != null
                && System.currentTimeMillis() - adDatasCache.getTime() > adDatasCache.getCycle();
    }

    /** Forgets the ads shown in the rows of a list. */
    public void recyclAdByTag(String tag) {
        activityAdCache.remove(tag);
    }

    public AdPositionsCache getAdPositionsCache() {
        return adPositionsCache;
    }

    public AdDatasCache getAdDatasCache() {
        return adDatasCache;
    }

    public AsyncTask<Context, Void, AdPositionsCache> getHaveAdTask() {
        return haveAdTask;
    }

    public AsyncTask<Context, Void, AdDatasCache> getRequestAdTask() {
        return requestAdTask;
    }

    public boolean isHaveNoNet() {
        return haveNoNet;
    }

    public Map<String, Map<Integer, AdContainerModel>> getActivityAdCache() {
        return activityAdCache;
    }

    /**
     * RequestHelper's common parameters plus the forum key, channel, user id and VERSION, shared
     * by both fetches.
     */
    private Map<String, String> adParams(Context context) {
        Map<String, String> params = RequestHelper.params(context);
        params.put(AK, forumKey);
        params.put(CHANNEL, channelId);
        params.put(UID, String.valueOf(userId));
        params.put(VER, String.valueOf(VERSION));
        return params;
    }

    /**
     * Both fetch addresses are this base followed by positions or datas.
     */
    static String getBaseUrl(Context context) {
        return MCResource.getInstance(context).getString("mc_ad_channel_url");
    }
}
