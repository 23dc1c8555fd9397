/*
 * Base for screens whose tabs sit in a TabHost and are switched by a RadioGroup. After onCreate
 * has run and the layout is set, a subclass calls initTabHost, which has initTab fill a map from
 * radio button id to activity class. It then creates a LocalActivityManager to host those
 * activities and ties each button to the tab tagged with its id. Each tab also gets a broadcast
 * receiver whose action is its id, so any screen can switch tabs with doBroadcast.
 */
package com.valsarex.common;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import java.util.LinkedHashMap;

/**
 * 界面分Tab页通用连接activity
 */
public abstract class CommonTabHostActivity<E> extends CommonActivity<E> {
	private RadioGroup tabRadioGroup;
	protected Integer tabHostId;
	protected Integer tabRadioGroupId;
	private TabHost tabHost;
	/**
	 * Insertion order matters: with no "checkTab" extra the first key becomes the default tab.
	 */
	private LinkedHashMap<Integer, Class> tabMap;
	private Integer checkTab;
	/**
	 * Kept from onCreate so that initTabHost can pass it to dispatchCreate.
	 */
	private Bundle savedInstanceState;
	/**
	 * Runs the tabs' activities; set by initTabHost, which hands them this screen's resume, pause,
	 * stop and destroy.
	 */
	private LocalActivityManager localAcManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null until initTabHost runs, so these lifecycle forwards do nothing before then.
		if (localAcManager != null) {
			localAcManager.dispatchResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (localAcManager != null) {
			localAcManager.dispatchPause(isFinishing());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (localAcManager != null) {
			localAcManager.dispatchStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (localAcManager != null) {
			localAcManager.dispatchDestroy(isFinishing());
		}
	}
	
	// 按钮事件初期化
		public void initTabHost(int tabHostId, int tabRadioGroupId) {
			this.tabHostId = tabHostId;
			this.tabRadioGroupId = tabRadioGroupId;

			// select default tab
			tabMap = new LinkedHashMap<Integer, Class>();
			initTab(tabMap);

			// The "checkTab" extra picks the starting tab; without it the first map key is used,
			// and an empty map throws NoSuchElementException.
			if (requestBundle.get("checkTab") != null) {
				checkTab = requestBundle.getInt("checkTab");
			} else {
				checkTab = tabMap.keySet().iterator().next();
			}

			// true makes the manager keep only one tab activity resumed at a time.
			localAcManager = new LocalActivityManager(
					this, true);

			// 分发 Activity 创建事件
			localAcManager.dispatchCreate(savedInstanceState);

			// 定义Tab
			tabHost = (TabHost) findViewById(tabHostId);
			tabRadioGroup = (RadioGroup) findViewById(tabRadioGroupId);

			// 定义按钮切换的监听事件
			initRadioGroup(tabRadioGroup);

			// default tab
			tabRadioGroup.check(checkTab);

			// 设定 activity 的本地执行环境
			tabHost.setup(localAcManager);

			// default tab add
			String defaultTabStr = String.valueOf(checkTab);
			TabHost.TabSpec defaultTsTemp = tabHost.newTabSpec(defaultTabStr)
					.setIndicator(defaultTabStr);
			defaultTsTemp.setContent(new Intent(this, tabMap.get(checkTab)));
			// The default tab is added first, so it is the one the TabHost shows at start.
			tabHost.addTab(defaultTsTemp);

			// 默认按钮广播响应------------------------------
			final int checkTabF = checkTab;
			initBroadcast(String.valueOf(checkTabF), new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (String.valueOf(checkTabF).equals(intent.getAction())) {
						tabRadioGroup.check(checkTabF);
					}
				}
			});
			// 默认按钮广播响应 end-------------------------------

			// 将默认按钮删除
			tabMap.remove(checkTab);

			// 定义可切换tab
			for (Integer key : tabMap.keySet()) {
				// The default entry was removed above, so each remaining entry adds one more tab
				// and one more receiver.
				String checkTabStr = String.valueOf(key);
				TabHost.TabSpec tsTemp = tabHost.newTabSpec(checkTabStr)
						.setIndicator(checkTabStr);
				tsTemp.setContent(new Intent(this, tabMap.get(key)));
				tabHost.addTab(tsTemp);
				// 按钮广播响应------------------------------
				initBroadcast(String.valueOf(key), new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (String.valueOf(key).equals(intent.getAction())) {
							tabRadioGroup.check(key);
						}
					}
				});
				// 按钮广播响应 end-------------------------------
			}
		}

		/**
		 * tab键附加点击事件
		 * 
		 * @param tabKey
		 */
		protected void tabSelect(Integer tabKey) {
			// Tags are the ids as strings, so the checked button id finds its tab; the id is also
			// saved for recoverTab.
			String tabKeyStr = String.valueOf(tabKey);
			tabHost.setCurrentTabByTag(tabKeyStr);
			checkTab = tabKey;
		}

		/**
		 * 恢复初期Tab包
		 */
		protected void recoverTab() {
			// Checking the button fires the listener, which selects the matching tab again.
			tabRadioGroup.check(checkTab);
		}

		protected void initRadioGroup(RadioGroup tabRadioGroup) {
			tabRadioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							tabSelect(checkedId);
						}
					});
		}

		/**
		 * Subclasses add one entry per tab, mapping a radio button id to the activity class that
		 * tab shows.
		 */
		protected abstract void initTab(LinkedHashMap<Integer, Class> tabMap);
}
