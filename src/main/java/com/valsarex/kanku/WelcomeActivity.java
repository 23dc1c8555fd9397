/*
 * Runs a tour of three bundled images in a ViewPager and then hands over to MainActivity. The
 * page-change listener notes when the last page is selected and counts idle scroll callbacks
 * there. On the fifth idle callback it messages hideWelcomePage, which records in memory that the
 * tour was shown for this version code, starts MainActivity and finishes this activity. initView
 * must find the pager before the listener and adapter are attached to it.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsarex.common.CommonActivity;

/**
 * 欢迎图片展示
 */
public class WelcomeActivity extends CommonActivity<WelcomeActivity> {

	private ViewPager pager;
	private Integer[] views;

	private Handler hideWelcomePage;
	private boolean isLastWelcomePage = false;
	private int lastCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bralarex_activity_welcome);

		initView();
		initViewActionListener();
		initData();

	}

	public void initData() {
		views = new Integer[] {
				R.drawable.wlc_one, R.drawable.wlc_two, R.drawable.wlc_three
		};
		FistViewAdapter adapter = new FistViewAdapter();
		pager.setAdapter(adapter);
	}

	public void initView() {
		pager = (ViewPager) findViewById(R.id.first_viewPager);
	}

	public void initViewActionListener() {

		// 隐藏开屏页面
		hideWelcomePage = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// The key includes the version code, so the stored "false" applies only to the
				// version code that wrote it.
				toMemory("isShowWelPage" + getVersionCode(), "false");
				// 跳转到程序主入口
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
		};

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (isLastWelcomePage) {
					// While resting on the last page, scroll callbacks report zero offset and zero
					// pixels; the fifth such call (lastCount reaches 5) leaves the welcome screen.
					if ((arg1 == 0) && (arg2 == 0)) {
						lastCount++;
						// Exact equality means the message is sent once per visit to the last
						// page; later idle callbacks push lastCount past 5 without resending it.
						if (lastCount == 5) {
							if (pager.getVisibility() == View.VISIBLE) {
								hideWelcomePage.sendEmptyMessage(1);
							}
						}
					}
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				// With three images, only index 2 counts as the last page. Every page change
				// resets the counter, so leaving and returning starts the count from zero again.
				if (arg0 >= views.length - 1) {
					isLastWelcomePage = true;
				} else {
					isLastWelcomePage = false;
				}
				lastCount = 0;
			}
		});
	}

	class FistViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself, as returned by instantiateItem.
			return arg0 == (ImageView) arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView img = new ImageView(WelcomeActivity.this);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			img.setImageResource(views[position]);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			((ViewPager) container).addView(img);
			return img;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
