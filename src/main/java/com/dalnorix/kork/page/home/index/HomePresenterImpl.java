/*
 * Turns the metadata held in IndexModel into the home tab list and fetches a hot-search name for
 * the search bar, pushing both into the HomeView. start wires up the view and model and builds at
 * once if data has already arrived; each later onDataChanged rebuilds. The hot-search name is
 * requested until one succeeds, then cached.
 */
package com.dalnorix.kork.page.home.index;

import android.text.TextUtils;

import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.N39A15GetVideoInfo;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

import org.pinwheel.agility.net.HttpClientAgent;

public class HomePresenterImpl implements Contract.HomePresenter {
    private Contract.HomeView view;
    private IndexModel model;
    /**
     * Cached after the first non-empty result; while it is null, each onDataChanged issues a new
     * request.
     */
    private String hotSearch;

    @Override
    public void start(Contract.HomeView view, IndexModel model) {
        this.view = view;
        this.model = model;
        // Data may already be in the model when the view starts; otherwise the first onDataChanged
        // call does the build.
        if (model.isSetN36Data()) {
            onDataChanged();
        }
    }

    @Override
    public void onDataChanged() {
        try {
            // Runs inside the try, so an exception here also ends in showError instead of tabs.
            requestMostPlayVideoName();

            // Tabs come from the first page of the "5.0_home_root" template. A missing template or
            // an empty page list throws, which is reported through showError.
            N36MetaData.Response.MetaData metaData = model.getTemplate("5.0_home_root");
            N36MetaData.Response.PageData pageData = metaData.data.get(0);

            List<Contract.HomeTab> tabs = new ArrayList<>();
            for (N36MetaData.Response.PageItem datum : pageData.data) {
                // Only items whose action is "m_open_template_data" become tabs; others are
                // skipped, and tab order follows the page data.
                if ("m_open_template_data".equals(datum.data.action)) {
                    Contract.HomeTab tab = new Contract.HomeTab();
                    tab.name = datum.name;
                    tab.nameZh = datum.data.findArg("name_zh");
                    tab.templateId = datum.data.findArg("template_id");
                    tab.instanceId = datum.data.findArg("template_instance_id");
                    tabs.add(tab);
                }
            }
            view.showTabs(tabs);
        } catch (Exception e) {
            view.showError();
        }
    }

    private void requestMostPlayVideoName() {
        if (hotSearch != null) {
            view.showHotSearch(hotSearch);
        } else {
            String id = ConstantUtils.getGlobalParams("sc_mobile_search_box_asset_id");
            String categoryId = ConstantUtils.getGlobalParams("sc_mobile_search_box_category_id");

            // Without both global params no request is made, and the search bar keeps its current
            // content.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(categoryId)) {
                return;
            }

            N39A15GetVideoInfo videoInfo = new N39A15GetVideoInfo(id, categoryId, 0, 1);
            videoInfo.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A15GetVideoInfo.Response>() {
                @Override
                public void onDeliverSuccess(N39A15GetVideoInfo.Response data) {
                    // Only the first entry of the result list is used, and an empty name is
                    // ignored. Errors are ignored too, so hotSearch stays null and the next
                    // onDataChanged retries.
                    if (data != null && data.l != null && data.l.il != null) {
                        if (data.l.il.size() > 0 && data.l.il.get(0) != null) {
                            String name = data.l.il.get(0).name;
                            if (!TextUtils.isEmpty(name)) {
                                hotSearch = name;
                                view.showHotSearch(name);
                            }
                        }
                    }
                }

                @Override
                public void onDeliverError(Exception error) {
                }
            });
            APIManager.getInstance().execute(videoInfo);
        }
    }
}
