/*
 * Shows a looping carousel of ad images on top of SweetCircularView, fed by an internal array
 * adapter that every constructor builds through initView. setAdImages replaces the adapter's items
 * and moves back to the first one. Each bind loads the image with Glide and sets a click that
 * opens http links in the system browser. Each switch to an item sends an N7A7 request and an
 * impression report to BigDataManager, and a click sends a click report; all of them carry the
 * item's adPosId and contentId, and the reports use the p_column page path.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnorix.kork.App;
import com.dalnorix.kork.ad.AdApiHelper;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.utils.Tools;

import java.util.List;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.view.SweetCircularView;

/**
 * @function:轮播图具体实现
 * 包括定时切换，点击处理等
 */
public class SlideImageAdView extends SweetCircularView {

    /**
     * Five seconds in milliseconds, used before any item is bound and for items whose duration is
     * zero or negative.
     */
    private static final int DEFAULT_INTERVAL = 5 * 1000;

    /**
     * Created in initView, so it is non-null once any constructor returns; setAdImages relies on
     * that.
     */
    private SimpleArrayAdapter<ImageAdConfig> adapter;

    /**
     * 存放广告信息, 从上至下，从左至右，索引依次增加。
     *
     * @param adConfigs
     */
    public void setAdImages(List<ImageAdConfig> adConfigs) {
        // Clearing first makes each call a full replacement, so passing the same list twice does
        // not double the slides.
        adapter.removeAll();
        adapter.addAll(adConfigs);

        // With an empty list the index is left alone, since there is no item 0 to move to.
        if (adapter.getCount() > 0) {
            setCurrentDataIndex(0);
        }
    }

    /**
     * Every constructor ends in initView, so the adapter, auto-cycle and switch listener exist
     * whether the view is inflated or created in code.
     */
    public SlideImageAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SlideImageAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlideImageAdView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        adapter = new SimpleArrayAdapter<ImageAdConfig>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ImageAdConfig imageAdConfig = getItem(position);
                // Recycled views are reused as they are; only new ones get FIT_XY, which stretches
                // the image to fill the slide whatever its aspect ratio.
                if (convertView == null) {
                    convertView = new ImageView(parent.getContext());
                    ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // Every bind overwrites the shared cycle interval with this item's duration in
                // seconds times 1000, for example 3 gives 3000 ms (or the default when the duration
                // is not set), so the last item bound sets the pace.
                ImageView iv = (ImageView) convertView;
                //设置轮播图切换时长，默认为5秒
                setIntervalOnAutoCycle(imageAdConfig.duration > 0 ? imageAdConfig.duration * 1000 : DEFAULT_INTERVAL);
                // Loads through the application instance, so the Glide request follows the
                // application lifecycle rather than this view's.
                Glide.with(App.instance).load(imageAdConfig.imgUrl).into(iv);
                // The listener is replaced on every bind, so a recycled view always opens the item
                // it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToAdAddress(imageAdConfig);
                    }
                });
                return convertView;
            }
        };
        this.setAdapter(adapter);
        // Sets the starting pace, which item binds then overwrite.
        this.setIntervalOnAutoCycle(DEFAULT_INTERVAL);
        this.setAutoCycle(true, true);

        //轮播切换后需要做的回调
        addOnItemSwitchListener(new SweetCircularView.OnItemSwitchListener() {
            @Override
            public void onItemSelected(SweetCircularView view, int position) {
                // The item is read back from the view's adapter, which is this class's adapter,
                // hence the cast.
                ImageAdConfig adImageConfigTmp = (ImageAdConfig) view.getAdapter().getItem(position);
                //N7A7闭环
                AdApiHelper adApiHelper = new AdApiHelper();
                // A new AdApiHelper is created for every switch.
                adApiHelper.requestN7A7(adImageConfigTmp.adPosId, adImageConfigTmp.contentId);
                //大数据闭环
                BigDataManager.reportAdInfo(true, adImageConfigTmp.contentId, adImageConfigTmp.adPosId, PagePathType.p_column.name());
            }

            // Scroll progress is not used; only completed switches are reported.
            @Override
            public void onItemScrolled(SweetCircularView view, int position, float offset) {

            }
        });
    }

    /**
     * @param imageAdConfig
     * @function:http类型的广告链接通过系统浏览器打开
     */
    private void goToAdAddress(ImageAdConfig imageAdConfig) {
        //广告点击链接
        String adClickLink = imageAdConfig.clickLink;
        // Only links starting with http, which also covers https, are opened; for null, empty or
        // other links the tap does nothing and reports nothing.
        if (!TextUtils.isEmpty(adClickLink) && adClickLink.startsWith("http")) {
            // The click is reported (first argument false, against true for the impression on
            // switch) before the browser check, so it counts even if no app can open the link.
            BigDataManager.reportAdInfo(false, imageAdConfig.contentId, imageAdConfig.adPosId, PagePathType.p_column.name());
            //系统浏览器
            Uri uri = Uri.parse(adClickLink);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            // NEW_TASK lets startActivity work when getContext() is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity starts only when Tools.isIntentAvailable accepts the intent; otherwise
            // the tap ends here.
            if (Tools.isIntentAvailable(getContext(), intent)) {
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * @function:轮播图javabean
     */
    public static class ImageAdConfig {
        /**
         * 广告图片链接
         */
        public String imgUrl;
        /**
         * 广告点击链接
         */
        public String clickLink;
        /**
         * 闭环id
         */
        public String adPosId;
        /**
         * 内容id
         */
        public String contentId;
        /**
         * 轮播时间，单位秒
         */
        public int duration;

    }
}
