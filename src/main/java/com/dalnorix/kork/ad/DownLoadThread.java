/*
 * Downloads every ad image through Glide on a background thread and tags each result with its
 * index in the input list. When the last item finishes, it writes the filtered result list to the
 * data cache under a fixed key. The static getSplashAd and getSplashAdSize methods read that
 * cached list back, so they see new data only after a run has finished. Until then they read
 * whatever an earlier run stored, or return null and 0 if nothing usable is cached.
 */
package com.dalnorix.kork.ad;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dalnorix.kork.App;
import com.dalnorix.kork.utils.LogUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.pinwheel.agility.cache.DataCacheManager;

/**
 * 在子线程中下载广告图片，全部下载结束后缓存广告内容列表
 */

public class DownLoadThread extends Thread implements Serializable {

	public static final String SPLASH_AD_CONTENT_ALL_LIST_KEY = "all_ad_content_list";

	private ArrayList<AdInfoBean> adInfoBeanArrayList;
	//部分广告内容可能下载失败，用position标注广告的位置来判断
	private ArrayList<SplashAdInfo> splashAdInfoList = new ArrayList<>();

	public DownLoadThread(ArrayList<AdInfoBean> adInfoBeanArrayList) {
		this.adInfoBeanArrayList = adInfoBeanArrayList;
	}

	@Override
	public void run() {
		LogUtils.d("APIM", "开始下载");
		for (int i = 0; i < adInfoBeanArrayList.size(); i++) {
			File file = null;
			try {
                // get() blocks until the file is on disk, so this must stay off the main thread;
                // any failure leaves file null.
                file = Glide.with(App.instance)
		                .load(adInfoBeanArrayList.get(i).url)
		                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
		                .get();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
				LogUtils.d("APIM", "下载结束：" + adInfoBeanArrayList.get(i).url);
				if (file != null) {
					splashAdInfoList.add(new SplashAdInfo(i, file.getAbsolutePath(), adInfoBeanArrayList.get(i).aLiveTime, adInfoBeanArrayList.get(i)));
				}else{
					// A failed download still adds a placeholder under the same index, so the list
					// size can reach the input size.
					splashAdInfoList.add(new SplashAdInfo(i, "", 0, null));
				}

				//如果都下载完成，设置广告内容列表
				if (splashAdInfoList.size() >= adInfoBeanArrayList.size()) {
					sortList();
					DataCacheManager.getInstance(App.instance).setObject(SPLASH_AD_CONTENT_ALL_LIST_KEY, splashAdInfoList);
				}
			}
		}
	}

    /**
     * 获取开屏广告内容
     */

    public static SplashAdInfo getSplashAd(int position) {
		Object object = DataCacheManager.getInstance(App.instance).getObject(SPLASH_AD_CONTENT_ALL_LIST_KEY);
		ArrayList<SplashAdInfo> splashList;
		if (object != null) {
			try {
				// A cached object that is not an ArrayList throws here and falls through to return
				// null.
				splashList = (ArrayList<SplashAdInfo>) object;
				if (splashList.size() > position) {
					return splashList.get(position);
				}
			} catch (Exception e) {

			}
		}
		return null;
	}

    public static int getSplashAdSize() {
		Object object = DataCacheManager.getInstance(App.instance).getObject(SPLASH_AD_CONTENT_ALL_LIST_KEY);
		ArrayList<SplashAdInfo> splashList;
		if (object != null) {
			try {
				splashList = (ArrayList<SplashAdInfo>) object;
				return splashList.size();
			} catch (Exception e) {

			}
		}
		return 0;
	}

    /**
     * 保留position与所在位置一致的广告，并移除没有广告内容的项
     */

    private void sortList() {
		// Entries are added in index order, so the first pass keeps all of them; the backward
		// second pass drops the failed ones. Example: with three ads where the second fails, the
		// list becomes positions 0 and 2, so getSplashAd(1) returns the ad whose position is 2.
		ArrayList<SplashAdInfo> tempList = new ArrayList<>();
		for (int i = 0; i < splashAdInfoList.size(); i++) {
			SplashAdInfo splashAdInfo = splashAdInfoList.get(i);
			if (splashAdInfo.position == i) {
				tempList.add(splashAdInfo);
			}
		}
        for (int i = tempList.size() - 1; i >= 0; i--) {
            SplashAdInfo splashAdInfo = tempList.get(i);
            if (splashAdInfo.adInfoBean == null) {
                tempList.remove(splashAdInfo);
            }
        }
		splashAdInfoList = tempList;
	}

    static class SplashAdInfo implements Serializable {
        /**
         * Index in the input list; after failed entries are removed it can differ from the entry's
         * index in the cached list.
         */
        int position;
		String localPath;
		int time;
		/**
		 * Null marks a failed download, which sortList removes.
		 */
		AdInfoBean adInfoBean;

        public SplashAdInfo(int position, String localPath, int time, AdInfoBean adInfoBean) {
			this.position = position;
			this.localPath = localPath;
			this.time = time;
			this.adInfoBean = adInfoBean;
		}
	}
}
