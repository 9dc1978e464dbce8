/*
 * Shows a list of image URLs as full-screen pages that swipe one by one, and opens on a chosen
 * index. onCreate reads "image_urls" and "image_index" from the intent. It gives the ViewPager an
 * adapter that builds one ImageView per page and loads it through the shared ImageLoader. A
 * "n/total" indicator is kept in step with the selected page.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

/**
 * A notice's pictures full screen, swiped one by one, opening on the tapped one. Tapping a picture
 * zooms it to twice its size and back.
 */
public class ImagePagerZoomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView image = new ImageView(ImagePagerZoomActivity.this);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a scale of exactly 1 zooms to 2; any other value resets to 1, so
						// taps alternate between the two sizes.
						float scale = image.getScaleX() == 1f ? 2f : 1f;
						image.setScaleX(scale);
						image.setScaleY(scale);
					}
				});
				ImageLoader.getInstance().displayImage(urls[position], image);
				container.addView(image);
				// The view itself is the page key, which is why isViewFromObject compares by
				// identity and destroyItem removes the object as a view.
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + urls.length);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		// Set here as well because with index 0 the pager is already on that page and no
		// onPageSelected is fired; index 2 of 5 images shows "3/5".
		indicator.setText((index + 1) + "/" + urls.length);
	}
}
