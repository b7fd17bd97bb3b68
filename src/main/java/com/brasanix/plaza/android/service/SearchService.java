/*
 * Declares a paged search call that returns matching results for a keyword, mode and user.
 */
package com.brasanix.plaza.android.service;

import com.brasanix.plaza.android.service.model.SearchModel;

import java.util.List;

public interface SearchService {
    
    public List<SearchModel> getSearchList(int searchMode, String keyword, long userId,
            int baikeType, int currentPage, String forumKey,int isPost,int isPicture);
            
}
