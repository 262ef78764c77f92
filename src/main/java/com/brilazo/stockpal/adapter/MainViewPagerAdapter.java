/*
 * Supplies the main screen's tab pager with a fixed list of fragments and their titles, matched by
 * index.
 */
package com.brilazo.stockpal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面Tabs适配器
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles;

	public MainViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, String[] titles) {
		super(fragmentManager);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles[i] labels fragments.get(i), so the array needs at least as many entries as there
		// are fragments.
		return titles[position];
	}

}
