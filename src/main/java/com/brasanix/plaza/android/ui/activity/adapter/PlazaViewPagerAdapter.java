/*
 * Splits the tile list into pages for a ViewPager and builds one PlazaFragment per page. Each page
 * gets a copy of its slice, so a change to the list reaches a page only when that page is rebuilt.
 */
package com.brasanix.plaza.android.ui.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.ui.activity.fragment.PlazaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of plaza tiles, PAGE_SIZE tiles a page. The adapter reads the list it was given, so
 * the activity may change that list in place and then call notifyDataSetChanged.
 */
public class PlazaViewPagerAdapter extends FragmentStatePagerAdapter {

	/** tiles on one page */
	public static final int PAGE_SIZE = 9;

	private List<PlazaAppModel> plazaAppModels;

	public PlazaViewPagerAdapter(FragmentManager fm, List<PlazaAppModel> plazaAppModels) {
		super(fm);
		this.plazaAppModels = plazaAppModels;
	}

	/**
	 * After the list is replaced, notifyDataSetChanged is still needed before the pages are
	 * rebuilt.
	 */
	public void setPlazaAppModels(List<PlazaAppModel> plazaAppModels) {
		this.plazaAppModels = plazaAppModels;
	}

	@Override
	public Fragment getItem(int position) {
		// With 20 tiles, page 2 covers indices 18 to 19, because min clips end to 20.
		int start = position * PAGE_SIZE;
		int end = Math.min(start + PAGE_SIZE, plazaAppModels.size());
		ArrayList<PlazaAppModel> pageModels = new ArrayList<PlazaAppModel>();
		for (int i = start; i < end; i++) {
			pageModels.add(plazaAppModels.get(i));
		}
		return PlazaFragment.newInstance(pageModels);
	}

	@Override
	public int getCount() {
		// Ceiling division: 20 tiles give (20 + 8) / 9 = 3 pages, 18 give 2 and 0 give 0.
		return (plazaAppModels.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is rebuilt on notifyDataSetChanged, since its tiles may have moved.
		return POSITION_NONE;
	}
}
