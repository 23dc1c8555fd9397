/*
 * Hosts three download tabs in a ViewPager under a scrollable row of radio buttons, with a sliding
 * indicator image marking the chosen tab. A pager swipe clicks the matching radio button, and a
 * radio check moves the indicator, the pager and the scroll row. An edit button cycles a shared
 * EditType and forwards it to the button listener registered through the OnDownEditListener given
 * to each page fragment. Fragments can also push a new type or set the edit bar's visibility.
 * onCreate runs the view lookup, view setup and listener wiring in that order, then selects the
 * second tab.
 */
package com.valsarex.kanku;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valsarex.kanku.fragment.DownloadedFragment;
import com.valsarex.kanku.fragment.DownloadingFragment;
import com.valsarex.kanku.fragment.LocalVideoFragment;
import com.valsarex.kanku.uygur.BasicToEnlarge;
import com.valsarex.kanku.view.SyncHorizontalScrollView;

public class LeaveActivity extends FragmentActivity {

	private LayoutInflater mInflater;
	/**
	 * 滚动导航条
	 */
	public static String[] tabTitle;
	private RelativeLayout rl_nav;
	private SyncHorizontalScrollView mHsv;
	private ImageView iv_nav_left;
	private ImageView iv_nav_right;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	/**
	 * A third of the screen width, rounded up; it sizes each radio button and the indicator so
	 * three tabs fill the row.
	 */
	private int indicatorWidth;
	/**
	 * The left edge the indicator was last animated to. Each new slide starts from it, so
	 * animations chain without jumping.
	 */
	private int currentIndicatorLeft = 0;
	private TabFragmentPagerAdapter mAdapter;
	private ViewPager mViewPager; // 页卡内容
	public DownloadingFragment downloadingFragment = null;
	public DownloadedFragment downloadedFragment = null;
	public LocalVideoFragment localVideoFragment = null;
	private ImageView editBtn;
	/**
	 * edit is the idle state; once editing starts, the button alternates between radion and all.
	 */
	public static enum EditType {
		edit, radion, all;
	}

	private EditType editType = EditType.edit;
	private OnDownEditListener onDownEditListener;
	private View rrDown;

	public interface OnDownEditListener {
		public void setEditType(EditType editType);

		public void isVisibility(int Visibility);

		public void onDownBtnListener(onDownBtnListener onDownBtnListener);
	}

	public interface onDownBtnListener {
		public void setEditType(EditType editType);
	}

	/** 下载按钮监听 */
	private onDownBtnListener onDownBtnListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static titles are rebuilt first on each onCreate because initNavigationHSV and the
		// adapter's getCount both read their length of three.
		tabTitle = new String[] {
				getResources().getString(R.string.leave_loading),
				getResources().getString(R.string.leave_loaded),
				getResources().getString(R.string.leave_local) };
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(getResources().getString(R.string.leave_title));
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"Fonts/UKIJTuT.ttf"));
		findViewById();
		initView();
		setListener();
		// Opens on the downloaded tab. The check fires onCheckedChanged, which setListener has
		// already wired.
		this.setCurrentItem(1);

	}

	private void findViewById() {
		this.rrDown = findViewById(R.id.to_down_ll);
		rrDown.setVisibility(View.VISIBLE);
		editBtn = (ImageView) findViewById(R.id.to_delete_button);
		rl_nav = (RelativeLayout) this.findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) this.findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) this.findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) this.findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) this.findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) this.findViewById(R.id.iv_nav_right);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 1080-pixel-wide screen gives 360; a 1081-pixel screen gives ceil(360.33) = 361.
		indicatorWidth = (int) Math.ceil(dm.widthPixels / 3.0);
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽度
		iv_nav_indicator.setLayoutParams(cursor_Params);
		mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);

		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initNavigationHSV();

		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
	}

	private void initNavigationHSV() {
		rg_nav_content.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// Ids equal the child index, so onCheckedChanged can use checkedId as both a child
			// position and a pager page.
			rb.setId(i);
			ColorStateList csl = getResources().getColorStateList(
					R.color.color_radiobutton);
			rb.setTextColor(csl);
			rb.setText(new BasicToEnlarge(tabTitle[i]).ToEnlarge());
			rb.setTypeface(Typeface.createFromAsset(getAssets(),
					"Fonts/UKIJTuT.ttf"));
			rb.setBackgroundResource(R.drawable.tabbackground);

			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}
	}

	private void setListener() {
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The click checks the button, and onCheckedChanged then animates the
						// indicator and scrolls the row; its setCurrentItem targets the page
						// already shown.
						if (rg_nav_content != null
								&& rg_nav_content.getChildCount() > position)
							((RadioButton) rg_nav_content.getChildAt(position))
									.performClick();
						// Re-runs the downloaded fragment's onResume each time its page is shown,
						// provided the field has been set.
						if (position == 1 && downloadedFragment != null) {
							downloadedFragment.onResume();
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// A check cleared to -1 finds no child and is ignored.
						if (rg_nav_content.getChildAt(checkedId) != null) {
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft(),
									0f, 0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);
							iv_nav_indicator.startAnimation(animation);

							mViewPager.setCurrentItem(checkedId);
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(checkedId)).getLeft();
							// The target x is the checked button's left only for tabs past index
							// 1, minus the third button's left. With 360-pixel tabs, tab 2 gives
							// 720 - 720 = 0, and tabs 0 or 1 give 0 - 720 = -720. A third child
							// must exist.
							mHsv.smoothScrollTo(
									(checkedId > 1 ? ((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft()
											: 0)
											- ((RadioButton) rg_nav_content
													.getChildAt(2)).getLeft(),
									0);
						}
					}
				});
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// From edit or all the next state is radion, and from radion it is all, so after
				// the first tap the button toggles between those two. onDownBtnListener must be
				// registered through onDownEditListener before the first tap.
				switch (editType) {

				case edit:
					onDownBtnListener.setEditType(EditType.radion);
					editType = EditType.radion;
					break;
				case all:
					onDownBtnListener.setEditType(EditType.radion);
					editType = EditType.radion;
					break;
				case radion:
					onDownBtnListener.setEditType(EditType.all);
					editType = EditType.all;
					break;
				default:

					break;
				}
				setDownBtn(editType);

			}
		});
		// Handed to each fragment in getItem. Its setEditType lets a fragment set the state and
		// icon without calling back into onDownBtnListener.
		onDownEditListener = new OnDownEditListener() {

			@Override
			public void setEditType(EditType edittype) {
				editType = edittype;
				setDownBtn(editType);
			}

			@Override
			public void isVisibility(int Visibility) {

				rrDown.setVisibility(Visibility);

			}

			@Override
			public void onDownBtnListener(onDownBtnListener listener) {
				onDownBtnListener = listener;
			}

		};

	}

	public OnDownEditListener getOnDownEditListener() {
		return onDownEditListener;
	}

	/**
	 * Each EditType selects one of three button drawables.
	 */
	private void setDownBtn(EditType edittype) {
		if (edittype == EditType.all) {
			editBtn.setBackgroundResource(R.drawable.duig);

		}
		if (edittype == EditType.radion) {
			editBtn.setBackgroundResource(R.drawable.duig1);
		}
		if (edittype == EditType.edit) {
			editBtn.setBackgroundResource(R.drawable.bianj);
		}
	}

	/**
	 * ViewPager适配器
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * 每个Item
		 */
		@Override
		public Fragment getItem(int position) {
			// Pages 0 to 2 map to the downloading, downloaded and local-video fragments, each
			// built with the shared edit listener, so setListener must assign onDownEditListener
			// before the pager asks for pages. Any other position falls back to the downloading
			// fragment.
			Fragment ft = null;
			switch (position) {
			case 0:
				if (downloadingFragment == null) {
					ft = DownloadingFragment.getInstance(onDownEditListener);
				}
				break;
			case 1:

				if (downloadedFragment == null) {
					ft = DownloadedFragment.getInstance(onDownEditListener);
				}
				break;
			case 2:
				if (localVideoFragment == null) {
					ft = LocalVideoFragment.getInstance(onDownEditListener);
				}
				break;
			default:
				if (downloadingFragment == null) {
					ft = DownloadingFragment.getInstance(onDownEditListener);
				}
				break;
			}
			return ft;
		}

		@Override
		public int getCount() {
			// Tied to tabTitle, so the pager and the radio row have the same number of pages.
			return tabTitle.length;
		}
	}

	private void setCurrentItem(int index) {
		rg_nav_content.check(index);
		mViewPager.setCurrentItem(index);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Recomputed the same way as in initView. On 360-pixel tabs, index 1 moves the indicator
		// from currentIndicatorLeft to 360 and scrolls the row there.
		indicatorWidth = (int) Math.ceil(dm.widthPixels / 3.0);

		int moveToLeft = indicatorWidth * index;
		TranslateAnimation animation = new TranslateAnimation(
				currentIndicatorLeft, moveToLeft, 0f, 0f);
		animation.setInterpolator(new LinearInterpolator());
		// Keeps the indicator drawn at the end position, because a TranslateAnimation does not
		// move the view's layout position.
		animation.setFillAfter(true);
		iv_nav_indicator.startAnimation(animation);
		mHsv.smoothScrollTo(moveToLeft, 0);

		currentIndicatorLeft = moveToLeft;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
