/*
 * Fetches the N36 metadata for an instance and turns its column block into a list of ColumnBean
 * entries for the view. requestN36AndShow sends the request through APIManager, and a delivered
 * response goes to parseN36RespAndShow. That method finds the first MetaData whose id is
 * "4.6column", takes its first PageData and converts each PageItem into a ColumnBean. A null
 * response or a failed request leads to showRequestError, a response without usable column data
 * leads to showEmpty, and otherwise the built list goes to showColumns in one call.
 */
package com.dalnorix.kork.page.home.column;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.request.CacheRequestAdapter;
import com.dalnorix.kork.utils.Tools;

import java.util.ArrayList;
import java.util.List;

class HomeColumnPresenter implements HomeColumnContract.Presenter {
    private HomeColumnContract.View view;

    public HomeColumnPresenter(HomeColumnContract.View view) {
        this.view = view;
    }

    @Override
    public void requestN36AndShow(String instanceId) {
        N36MetaData n36MetaData = new N36MetaData(instanceId);
        // Any exception thrown while parsing a delivered response is turned into the error state
        // instead of escaping the callback, for example a NullPointerException from an item whose
        // data or action is null.
        n36MetaData.setOnRequestAdapter(new CacheRequestAdapter<N36MetaData.Response>() {
            @Override
            public void onDeliverSuccess(N36MetaData.Response response, boolean isCache) {
                try {
                    parseN36RespAndShow(response);
                } catch (Exception e) {
                    view.showRequestError();
                }
            }

            @Override
            public void onDeliverError(Exception e, boolean isDispatchedCache) {
                view.showRequestError();
            }
        });
        n36MetaData.setDataParser(new N36MetaData.N36RequestParser());
        APIManager.getInstance().execute(n36MetaData);
    }

    @Override
    public void parseN36RespAndShow(N36MetaData.Response n36Response) {

        // A null response counts as a request error, while a response that arrived with no data
        // counts as empty.
        if (n36Response == null) {
            view.showRequestError();
            return;
        }

        if (n36Response.data == null || n36Response.data.isEmpty()) {
            view.showEmpty();
            return;
        }

        N36MetaData.Response.MetaData columnMetaData = findColumnMetaData(n36Response);

        // Each level of nesting is checked for null or emptiness before the indexed access below,
        // so missing data at any depth ends in showEmpty rather than an exception.
        if (columnMetaData == null || columnMetaData.data == null || columnMetaData.data.isEmpty() || columnMetaData.data.get(0).data == null) {
            view.showEmpty();
            return;
        }

        // Only the first PageData of the column block is shown, and any further entries are
        // ignored.
        N36MetaData.Response.PageData columnPageData = columnMetaData.data.get(0);

        if (columnPageData == null || columnPageData.data == null || columnPageData.data.isEmpty()) {
            view.showEmpty();
        } else {
            parseResponseData(columnPageData);
        }
    }

    /**
     * Builds one ColumnBean per PageItem, in the response's order, and hands the whole list to the
     * view in a single call.
     */
    private void parseResponseData(N36MetaData.Response.PageData columnPageData) {
        List<ColumnBean> columns = new ArrayList<>();
        for (N36MetaData.Response.PageItem pageItem : columnPageData.data) {
            ColumnBean columnBean = convert2ColumnBean(pageItem);
            columns.add(columnBean);
        }

        view.showColumns(columns);
    }

    @NonNull
    private ColumnBean convert2ColumnBean(N36MetaData.Response.PageItem pageItem) {
        ColumnBean columnBean = new ColumnBean();
        columnBean.imgH = pageItem.img_default;
        columnBean.imgV = pageItem.img_focus;
        // An action string matching none of these cases leaves action at whatever ColumnBean
        // starts with. A null action makes the String switch throw a NullPointerException, which
        // only requestN36AndShow's callback catches.
        switch (pageItem.data.action) {
            case "m_open_special_page":
                columnBean.action = ColumnBean.ACTION_OPEN_SPECIAL_PAGE;
                break;
            case "m_open_detail_page":
                columnBean.action = ColumnBean.ACTION_OPEN_DETAIL_PAGE;
                break;
            case "m_open_web":
                columnBean.action = ColumnBean.ACTION_OPEN_WEB;
                // This is true only for the exact string "1", so a missing arg or a value such as
                // "true" gives false.
                columnBean.webNeedLogin = "1".equals(pageItem.data.findArg("web_need_login"));
                break;
            case "m_open_asset_page":
                columnBean.action = ColumnBean.ACTION_OPEN_ASSET_PAGE;
                break;
        }

        // These args are copied whatever the action is, so an arg that doesn't fit the action is
        // carried along unchanged.
        columnBean.name = pageItem.data.findArg("name");
        columnBean.specialId = pageItem.data.findArg("special_id");
        columnBean.categoryId = pageItem.data.findArg("category_id");
        columnBean.mediaAssetId = pageItem.data.findArg("media_asset_id");
        columnBean.videoId = pageItem.data.findArg("video_id");
        columnBean.exUrl = pageItem.data.findArg("ex_url");

        // ACTION_BAR_DEFAULT_COLOR is both the fallback and the marker for "not parsed". A parsed
        // color equal to it is therefore left without the forced alpha.
        columnBean.listTitleColor = Tools.colorStringToInt(pageItem.data.findArg("list_title_color"), ColumnBean.ACTION_BAR_DEFAULT_COLOR);
        if (columnBean.listTitleColor != ColumnBean.ACTION_BAR_DEFAULT_COLOR) {
            // parsed colors are made fully opaque
            columnBean.listTitleColor = columnBean.listTitleColor | 0xff000000;
        }
        return columnBean;
    }

    @Nullable
    private N36MetaData.Response.MetaData findColumnMetaData(N36MetaData.Response n36Response) {
        N36MetaData.Response.MetaData columnMetaData = null;
        for (N36MetaData.Response.MetaData metaData : n36Response.data) {
            // The first entry with a matching id wins, and the method returns null when none
            // matches. Calling equals on the literal means a null id just fails the match.
            if ("4.6column".equals(metaData.id)) {
                columnMetaData = metaData;
                break;
            }
        }
        return columnMetaData;
    }
}
