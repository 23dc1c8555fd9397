/*
 * An image view that fetches the ad list for a slot through an N7A6 request and keeps only image
 * and gif layers. Each request shows one item, stepping through the list over successive calls by
 * way of an index stored in the data cache. A changed list restarts the rotation at 0. When the
 * request fails, it shows the cached list at the cached index without advancing. showIndex records
 * the item shown, which the show report and the click handler use; urlList starts empty, so
 * requestPageAdInfo has to run first.
 */
package com.dalnorix.kork.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N7A6GetAllAdInfoByAdPos;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.Tools;
import com.valsarex.kanku.R;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

import org.pinwheel.agility.cache.DataCacheManager;
import org.pinwheel.agility.net.HttpClientAgent;

/**
 * 展示服务器配置的主页面广告，通过广告位的id从服务器拉取图片
 */

public class PageAdView extends AppCompatImageView {
	public static final String AD_POS_ID = "home_page";

    private static final String TAG_CACHE_HOME_PAGE_AD = "cache_home_page_ad";
    private static final String TAG_HOME_PAGE_INDEX_KEY = "home_page_ad_index";

    /**
     * Content of the accepted layers, with each item's content_id replaced by the id of its layer.
     */
    private ArrayList<N7A6GetAllAdInfoByAdPos.Content> urlList = new ArrayList<>();
    private int showIndex;//记录展示的广告，上报大数据的时候会用到

    public PageAdView(Context context) {
        this(context, null);
    }

    public PageAdView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

	private void init() {
        // Fixed height of 280 with a top margin of 20. The view stays hidden until an ad has
        // loaded.
        AutoLinearLayout.LayoutParams layoutParams = new AutoLinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 280);
        layoutParams.setMargins(0, 20, 0, 0);
        setLayoutParams(layoutParams);
        setVisibility(GONE);
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAdAddress();
            }
        });
    }

    /**
     *
     *     * 通过广告位ID从服务器拉取图片的地址
     *     
     */

    public void requestPageAdInfo(String id) {
        N7A6GetAllAdInfoByAdPos n7A6GetAllAdInfoByAdPos = new N7A6GetAllAdInfoByAdPos(id);
        n7A6GetAllAdInfoByAdPos.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N7A6GetAllAdInfoByAdPos.Response>() {
            @Override
            public void onDeliverSuccess(N7A6GetAllAdInfoByAdPos.Response response) {
                // Cleared first so that each response replaces the old list rather than adding to
                // it.
                urlList.clear();
                if (response.l != null && response.l.il != null) {
                	//保存图片地址,遍历图层，如果不为图片或gif就不展示。
                    for (N7A6GetAllAdInfoByAdPos.IL adLayer : response.l.il) {
                        if (adLayer != null
                                && ("image".equalsIgnoreCase(adLayer.content_type)
                                || "gif".equalsIgnoreCase(adLayer.content_type))) {
                            for (N7A6GetAllAdInfoByAdPos.Content content : adLayer.content_list) {
                                // Overwrites the content's own id with the layer id, which the
                                // N7A7 request and the ad reports use.
                                content.content_id = adLayer.id;
                            }
                            urlList.addAll(adLayer.content_list);
                        }
                    }
                }
                ArrayList<N7A6GetAllAdInfoByAdPos.Content> cacheList = new ArrayList<>();
                int index = 0;
                try {
                    // If the cache read fails, cacheList stays an empty list. A null cached value
                    // makes the equals check below false.
                    cacheList = (ArrayList<N7A6GetAllAdInfoByAdPos.Content>) DataCacheManager.getInstance(App.instance).getObject(TAG_CACHE_HOME_PAGE_AD);
                } catch (Exception e) {
                }
                Object cachedIndex = DataCacheManager.getInstance(App.instance).getObject(TAG_HOME_PAGE_INDEX_KEY);
                // Compared with List.equals, which compares element by element using Content
                // equality.
                if (!urlList.equals(cacheList)) {
                    //列表变化时从0开始展示
                    try {
                        DataCacheManager.getInstance(App.instance).setObject(TAG_CACHE_HOME_PAGE_AD, urlList);
                        // The local index stays 0, so a changed list starts again from its first
                        // item.
                        DataCacheManager.getInstance(App.instance).setObject(TAG_HOME_PAGE_INDEX_KEY, 0);
                    } catch (Exception e) {
                    }
                } else if (cachedIndex instanceof Integer && !urlList.isEmpty()) {
                    // Moves on one item and wraps at the end. Example: cached index 2 with 3 items
                    // gives (2+1) % 3 = 0.
                    index = ((int) cachedIndex + 1) % urlList.size();
                }
            	// With an empty list the view is hidden and no N7A7 request is sent.
            	if (index < urlList.size()) {
                    ImageGlideLoader.getInstance().setImage(PageAdView.this, urlList.get(index).data, R.mipmap.home_page_ad_default);
                    // Storing the shown index lets the next successful response move on to the
                    // item after it.
                    DataCacheManager.getInstance(App.instance).setObject(TAG_HOME_PAGE_INDEX_KEY, index);
                    setVisibility(VISIBLE);
                    // Sends the N7A7 request with the slot id and the layer id of the item shown.
                    new AdApiHelper().requestN7A7(AD_POS_ID, urlList.get(index).content_id);
                    showIndex = index;
            	} else {
            	    setVisibility(GONE);
            	}
            }

            @Override
            public void onDeliverError(Exception exception) {
                // On failure, shows the cached list at the cached index as it is, without
                // advancing; if nothing is cached, the view stays as it was.
                Object object = DataCacheManager.getInstance(App.instance).getObject(TAG_CACHE_HOME_PAGE_AD);
                if (object != null) {
                    // Replaces urlList so that the show report and click handling refer to the
                    // cached items.
                    urlList = (ArrayList<N7A6GetAllAdInfoByAdPos.Content>) object;
                    Object indexObject = DataCacheManager.getInstance(App.instance).getObject(TAG_HOME_PAGE_INDEX_KEY);
                    if (indexObject != null && indexObject instanceof Integer) {
                        int index = (int) indexObject;
                        if (index < urlList.size()) {
                            ImageGlideLoader.getInstance().setImage(PageAdView.this, urlList.get(index).data, R.mipmap.home_page_ad_default);
                            setVisibility(VISIBLE);
                        }
                    }
                }
            }
        });
        APIManager.getInstance().execute(n7A6GetAllAdInfoByAdPos);
    }

    public void reportShowBigData() {
        // Skips the report when nothing is at showIndex, for example when the list is empty.
        if (showIndex < urlList.size()) {
            BigDataManager.reportAdInfo(true, urlList.get(showIndex).content_id, AD_POS_ID, PagePathType.p_index.name());
        }
    }

    private void goToAdAddress() {
        N7A6GetAllAdInfoByAdPos.Content content = urlList.get(showIndex);
        if (content != null) {
            String url = content.link;
            // Only links that start with "http" open, and the click is reported before the browser
            // intent is built.
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                BigDataManager.reportAdInfo(false, content.content_id, AD_POS_ID, PagePathType.p_index.name());
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets startActivity run from a context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The intent starts only when Tools.isIntentAvailable accepts it for this context.
                if(Tools.isIntentAvailable(getContext(), intent)) {
                    getContext().startActivity(intent);
                }
            }

        }
    }
}
