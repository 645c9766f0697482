/*
 * Runs a four-page intro with no title bar, one ImageFragment per page, and a start button that
 * closes the activity. Each page selection swaps the dots image, records a tracked page with the
 * page's intro type, and resets the start button's background. Only the last page switches that
 * button to its inverse selector.
 */
package com.quavovex.lib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.quavovex.lib.R;
import com.quavovex.lib.log.Omniture;

public class IntroActivity extends FragmentActivity {

	private ViewPager mPager;
	private ImageView mDotsImage;
	private Button mStartButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.intro_layout);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new CustomPageAdapter(getSupportFragmentManager()));

		// The listener is set after this call, so page 0 raises no selection event; the dots and
		// the button keep their layout state until the first swipe.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reset first, so leaving page 3 restores the normal background; only case 3
				// replaces it.
				mStartButton.setBackgroundResource(R.drawable.intro_start_selector);
				switch (position) {
				case 0:
					mDotsImage.setImageResource(R.drawable.dots_1);
					Omniture.getInstance(IntroActivity.this).trackPage(Omniture.PAGE_INTRO, null,Omniture.TYPE_INTRO_1);
					break;
				case 1:
					mDotsImage.setImageResource(R.drawable.dots_2);
					Omniture.getInstance(IntroActivity.this).trackPage(Omniture.PAGE_INTRO, null,Omniture.TYPE_INTRO_2);
					break;
				case 2:
					mDotsImage.setImageResource(R.drawable.dots_3);
					Omniture.getInstance(IntroActivity.this).trackPage(Omniture.PAGE_INTRO, null,Omniture.TYPE_INTRO_3);
					break;
				case 3:
					mDotsImage.setImageResource(R.drawable.dots_4);
					Omniture.getInstance(IntroActivity.this).trackPage(Omniture.PAGE_INTRO, null,Omniture.TYPE_INTRO_4);
					mStartButton.setBackgroundResource(R.drawable.intro_start_inverse_selector);
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});


		// Assigned after the listener is set; the listener reads them only when a page is
		// selected, which happens after onCreate returns.
		mDotsImage = (ImageView) findViewById(R.id.introDots);
		mStartButton = (Button) findViewById(R.id.introStartButton);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * FragmentPagerAdapter calls getItem only when it holds no fragment for a position; positions
	 * outside 0 to 3 would get null.
	 */
	class CustomPageAdapter extends FragmentPagerAdapter {


		public CustomPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ImageFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new ImageFragment(R.drawable.intro_01);
				break;
			case 1:
				fragment = new ImageFragment(R.drawable.intro_02);
				break;
			case 2:
				fragment = new ImageFragment(R.drawable.intro_03);
				break;
			case 3:
				fragment = new ImageFragment(R.drawable.intro_04);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the four cases in getItem and the four dots images.
			return 4;
		}

	}
}
