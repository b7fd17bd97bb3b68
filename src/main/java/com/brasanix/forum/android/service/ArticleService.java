package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.ArticleModel;

/**
 * The portal's articles.
 */
public interface ArticleService {

	/** one page (from 1) of an article, null when it could not be had */
	ArticleModel getArticInfo(long aid, long page);
}
