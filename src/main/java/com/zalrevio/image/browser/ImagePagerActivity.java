/*
 * Reads a serializable list of image URLs and a start index from the launching intent and pages
 * through them. Each page is a new fit-center ImageView that Glide fills. The pager adds and
 * removes these views as the user swipes.
 */
package com.zalrevio.image.browser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrevio.mobilecheckroom.R;

import java.util.ArrayList;
import java.util.List;

/** 图片浏览：左右翻看pictureURL中的图片，从selectIndex开始 */
public class ImagePagerActivity extends Activity {
	private List<String> pictureURL;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		pictureURL = (List<String>) getIntent().getSerializableExtra("pictureURL");
		// When the extra is missing, the list stays empty and the pager shows no pages instead of
		// failing on a null.
		if (pictureURL == null) {
			pictureURL = new ArrayList<String>();
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictureURL.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so the page and its key are the
				// same object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Glide.with(activity) ties the load to this activity's lifecycle, so it stops
				// when the screen goes away.
				Glide.with(ImagePagerActivity.this).load(pictureURL.get(position)).into(imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that the pager drops are removed here, which keeps only the nearby pages
				// in the container.
				container.removeView((View) object);
			}
		});
		// This must come after setAdapter, because the pager ignores the position while it has no
		// pages; an index out of range is moved into 0..count-1.
		pager.setCurrentItem(getIntent().getIntExtra("selectIndex", 0));
	}
}
