/*
 * Supplies the four tab pages of the pager from fragments that are created once with the adapter,
 * and refreshes every page's list whenever the pager asks for item positions.
 */
package com.fenvalor.pro.pager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenvalor.pro.pager.FavoriteScreen;
import com.fenvalor.pro.pager.LocalFilesScreen;
import com.fenvalor.pro.pager.RadioScreen;
import com.fenvalor.pro.pager.SearchScreen;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
	
	
	private final LocalFilesScreen localFilesScreen = new LocalFilesScreen();
	private final RadioScreen radioScreen = new RadioScreen();
	private final FavoriteScreen favoritesScreen = new FavoriteScreen();
	private final SearchScreen searchScreen = new SearchScreen();
	
	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		// Indexes 0 to 3 map to local files, search, favorites and radio; any other index returns
		// null, so getCount must stay at 4.
		switch(i) {
		case 0:
			fragment = localFilesScreen;
			break;
		case 1:
			fragment = searchScreen;
			break;
		case 2:
			fragment = favoritesScreen;
			break;
		case 3:
			fragment = radioScreen;
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 4;
	}
	
	@Override 
	public int getItemPosition(Object item) {
		
		int result = super.getItemPosition(item);
		switch(result) {
		case 0:
			localFilesScreen.updateListView();
		case 1:
			searchScreen.updateListView();
		case 2:
			favoritesScreen.updateListView();
		case 3:
			radioScreen.updateListView();
			break;
		default:
			break;
		}
		// All four lists are refreshed on every call, whatever the switch above did. The base
		// result is returned unchanged, so the pager keeps its existing pages rather than
		// recreating them.
		localFilesScreen.updateListView();
		searchScreen.updateListView();
		favoritesScreen.updateListView();
		radioScreen.updateListView();
		return result;
	}
	
}
