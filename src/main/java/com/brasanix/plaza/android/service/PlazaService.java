package com.brasanix.plaza.android.service;

import com.brasanix.plaza.android.service.model.PlazaAppModel;

import java.util.List;

/**
 * plaza link service.
 * have two model of get plaza list.
 * 
 * 
 */
public interface PlazaService {

    /**
     * get plaza list from network.
     * 
     * @param mkey
     *            mkey.
     * @param userId
     *            user id.
     * @return plaza list.
     */
    public List<PlazaAppModel> getPlazaAppModelListByNet(String mkey, long userId);

    /**
     * get plaza list from local.
     * 
     * @return plaza list.
     */
    public List<PlazaAppModel> getPlazaAppModelListByLocal();

    /**
     * get plaza link url.
     * 
     * @param mid
     *            plaza link id.
     * @param userId
     *            user id.
     * @param forumId
     *            forum id.
     * @return plaza link url for plaza link id.
     */
    public String getPlazaLinkUrl(String mid, long userId,long forumId);
}
