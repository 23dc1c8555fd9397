/*
 * Holds the data for one column poster: image URLs, ids and flags used by whichever destination
 * its action selects on tap.
 */
package com.dalnorix.kork.page.home.column;

import android.support.annotation.IntDef;

public class ColumnBean {
    public int listTitleColor;
    public String specialId;
    public String name;
    public String imgH;
    public String imgV;
    public String videoId;
    public String categoryId;
    public String mediaAssetId;
    public String exUrl;
    public boolean webNeedLogin;

    /**
     * ActionType restricts this to the four ACTION constants, and both click dispatchers ignore
     * any other value.
     */
    @ActionType
    public int action;

    public static final int ACTION_OPEN_SPECIAL_PAGE = 1;
    public static final int ACTION_OPEN_DETAIL_PAGE = 2;
    public static final int ACTION_OPEN_WEB = 3;
    public static final int ACTION_OPEN_ASSET_PAGE = 4;

    @IntDef({ACTION_OPEN_SPECIAL_PAGE, ACTION_OPEN_DETAIL_PAGE, ACTION_OPEN_WEB, ACTION_OPEN_ASSET_PAGE})
    public @interface ActionType {
    }

    public static final int ACTION_BAR_DEFAULT_COLOR = 0xFFFFBB33;
}
