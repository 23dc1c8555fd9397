/*
 * Hosts two pager tabs, cached and caching, and opens on the caching tab. A MagicIndicator strip
 * is bound to the pager as the tab bar. Between onStart and onStop, the storage line refreshes
 * every 5 seconds, and module observer notifications update the caching tab title with a count.
 * One edit mode flag is shared: toggling it notifies both fragments, swaps the action-bar text,
 * hides the storage line, and locks swiping and tab clicks.
 */
package com.dalnorix.kork.page.offlinecache.offlinecache;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.SwipeableViewPager;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import java.util.Observable;
import java.util.Observer;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.pinwheel.agility.util2.UIUtils;

/**
 * 我的-离线缓存
 */

public class OfflineCacheActivity extends BaseActivity {

	private MagicIndicator magicIndicator;
	private SwipeableViewPager viewPager;
	private TextView storageTV;
	private TextView cachingTitleTV;
	private TextView actionBarRightTV;
	public CachedFragment cachedFragment;
	private CachingFragment cachingFragment;
	private boolean isEditMode;
	private ActionBarController actionBarController;
	private OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();
	private Handler handler = new Handler();
	private static final String TAG = "OfflineCacheActivity";
	/**
	 * Fills the storage text and then reposts itself every 5000 ms until onStop removes it.
	 */
	private Runnable refreshStorageRunnable = new Runnable() {
		@Override
		public void run() {
			fillStorageTV();
			handler.postDelayed(this, 5000);
		}
	};
	/**
	 * Each module notification re-queries the caching count so the second tab title stays current.
	 */
	private Observer cacheObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			syncCachingTitleTV();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_offline_cache);

		actionBarController = new ActionBarController(findViewById(R.id.action_bar));
		magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
		viewPager = (SwipeableViewPager) findViewById(R.id.view_pager);
		storageTV = (TextView) findViewById(R.id.tv_storage);

		initActionBar();
		initMagicIndicator();
		initViewPager();
		// Switching without animation opens the screen on the caching tab (index 1).
		viewPager.setCurrentItem(1, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Removing first ensures a restart does not leave two refresh loops running.
		handler.removeCallbacks(refreshStorageRunnable);
		handler.post(refreshStorageRunnable);
		syncCachingTitleTV();
		// The observer is added here and removed in onStop, so updates arrive only while the
		// activity is started.
		cacheModule.addObserver(cacheObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(refreshStorageRunnable);
		cacheModule.deleteObserver(cacheObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears anything still queued on the handler when the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private void fillStorageTV() {
		storageTV.setText(
				getString(
						R.string.s_cached_remaining_s_avaliable,
						// 本地缓存占用内存大小
						Tools.formatSizeForOfflineCache(cacheModule.getCacheMemorySize()),
						// 剩余存储空间
						Tools.formatSizeForOfflineCache(Tools.getAvailableExternalMemorySize())
				)
		);
	}

	private void initViewPager() {
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The fragment fields are also assigned in instantiateItem, which covers pages the
				// fragment manager restores without calling getItem. With
				// two pages and the pager's default offscreen limit of one, both get created, and
				// setEditMode calls into both.
				Fragment fragment = null;
				if (position == 0) {
					cachedFragment = new CachedFragment();
					fragment = cachedFragment;
				} else {
					cachingFragment = new CachingFragment();
					fragment = cachingFragment;
				}
				return fragment;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// super.instantiateItem returns the fragment the manager already has, or calls
				// getItem; the position decides which field the cast result goes into.
				Object item = super.instantiateItem(container, position);
				if (position == 0) {
					cachedFragment = (CachedFragment) item;
				} else {
					cachingFragment = (CachingFragment) item;
				}
				return item;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	private void initActionBar() {
		actionBarController.setTitle(getString(R.string.homeuser_offline_cache));

		actionBarController.hideDivider();

		actionBarController.setActionBarColor(Color.WHITE);

		actionBarRightTV = actionBarController.addText2Right(
				getString(R.string.edit),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Requests the opposite mode; setEditMode may refuse to enter it when the
						// current page has no data.
						setEditMode(!isEditMode);
					}
				}
		);
	}

	private void initMagicIndicator() {
		CommonNavigator commonNavigator = new CommonNavigator(this);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int i) {
				Log.d(TAG, "getTitleView() called with: context = [" + context + "], i = [" + i + "]");
				ColorTransitionPagerTitleView normalTitleView = new ColorTransitionPagerTitleView(context);
				normalTitleView.setSelectedColor(0xFF7550D5);
				normalTitleView.setNormalColor(0xFF222222);
				// The typeface comes from the library's Tools class, not from the app's Tools
				// imported above.
				normalTitleView.setTypeface(com.dalnorix.library.utils.Tools.getTypeface(context));

				if (i == 0) {
					normalTitleView.setText(R.string.already_cached);
				} else {
					normalTitleView.setText(R.string.caching);
				}

				// Tab clicks are ignored in edit mode; together with setPagingEnabled(false), this
				// keeps the page fixed while editing.
				normalTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isEditMode) {
							viewPager.setCurrentItem(i);
						}
					}
				});

				// Keeps the second title view so syncCachingTitleTV can rewrite it with the count.
				if (i == 1) {
					cachingTitleTV = normalTitleView;
				}

				return normalTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setColors(0xFF7550D5);
				indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
				// The line width, height and corner radius are given in dp and converted to pixels
				// for this context.
				indicator.setLineWidth(UIUtils.dp2px(context, 16));
				indicator.setLineHeight(UIUtils.dp2px(context, 3));
				indicator.setRoundRadius(UIUtils.dp2px(context, 1));
				return indicator;
			}
		});
		// Adjust mode makes the two titles share the strip width evenly instead of scrolling.
		commonNavigator.setAdjustMode(true);
		magicIndicator.setNavigator(commonNavigator);
		// Binding lets the indicator follow the pager's scrolling and page selection.
		ViewPagerHelper.bind(magicIndicator, viewPager);
	}

	private void syncCachingTitleTV() {
		cacheModule.getCachingEpisodeCnt(new Action2<Integer, Exception>() {
			@Override
			public void call(Integer cnt, Exception e) {
				// A null or zero count shows the plain title; a count of 3 shows the caching title
				// followed by "(3)".
				if (cnt == null || cnt == 0) {
					cachingTitleTV.setText(R.string.caching);
				} else {
					cachingTitleTV.setText(getString(R.string.caching) + "(" + cnt + ")");
				}
			}
		});
	}


	/**
	 * In edit mode, the right action-bar text becomes cancel and the storage line is hidden;
	 * leaving edit mode restores both.
	 */
	private void syncEditModeUI() {
		if (isEditMode) {
			actionBarRightTV.setText(R.string.txt_cancel);
			storageTV.setVisibility(View.GONE);
		} else {
			actionBarRightTV.setText(R.string.edit);
			storageTV.setVisibility(View.VISIBLE);
		}
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * Does nothing if the mode is unchanged. Entering edit mode requires the current page's
	 * fragment to exist and report more than 0 items, while leaving is always allowed. Once a
	 * change is accepted, both fragments are told and swiping is disabled while editing.
	 */
	public void setEditMode(boolean editMode) {
		if (isEditMode != editMode) {
			boolean canWork = true;

			AbsOfflineCacheFragment fragment = getCurrentFragment();

			if (editMode) {
				// 要进入编辑模式
				if (fragment == null || fragment.getDataCount() <= 0) {
					canWork = false;
				}
			}

			if (canWork) {
				isEditMode = editMode;
				cachedFragment.onEditModeChanged(editMode);
				cachingFragment.onEditModeChanged(editMode);
				syncEditModeUI();
				viewPager.setPagingEnabled(!editMode);
			}
		}
	}

	/**
	 * Maps pager index 0 to the cached fragment and 1 to the caching fragment; any other index
	 * yields null.
	 */
	private AbsOfflineCacheFragment getCurrentFragment() {
		AbsOfflineCacheFragment fragment = null;
		switch (viewPager.getCurrentItem()) {
			case 0:
				fragment = cachedFragment;
				break;
			case 1:
				fragment = cachingFragment;
				break;
		}
		return fragment;
	}
}
