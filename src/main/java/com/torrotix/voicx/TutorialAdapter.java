/*
 * Feeds a pager through FragmentPagerAdapter: getCount is the length of PAGES, and getItem creates
 * a PageFragment carrying only its index. The fragment looks up its drawable when its view is
 * created.
 */
package com.torrotix.voicx;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The five tutorial pages, each a fragment showing its page's image. The image's onClick is
 * Ftuto.HEYYYYAAAAA.
 */
public class TutorialAdapter extends FragmentPagerAdapter {
	static final int[] PAGES = { R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3,
			R.drawable.tutorial4, R.drawable.tutorial5 };

	public TutorialAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		PageFragment page = new PageFragment();
		Bundle args = new Bundle();
		// Passed in arguments so the index survives when the FragmentManager recreates the
		// fragment through its no-argument constructor.
		args.putInt("page", position);
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView image = (ImageView) inflater.inflate(R.layout.tutorial_page, container, false);
			// The index comes from getItem and ranges from 0 to 4; for example, position 2 shows
			// tutorial3.
			image.setImageResource(PAGES[getArguments().getInt("page")]);
			return image;
		}
	}
}
