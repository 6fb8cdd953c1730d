/*
 * Shows a fixed list of page Views in a ViewPager. instantiateItem adds the view at a position to
 * the container and returns that same view as its key. So isViewFromObject compares by identity,
 * and destroyItem removes the view by position.
 */
package com.jalrelia.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class ViewPagerAdapter extends PagerAdapter {
	
	private ArrayList pages;
	
	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		
		container.removeView((View)pages.get(position));
	}

	@Override
	public int getCount() {
		
		return pages.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		
		((ViewPager) container).addView((View)pages.get(position), 0);
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		return view == object;
	}
	
	public ViewPagerAdapter(ArrayList pages) {

		this.pages = pages;
	}
	

}
