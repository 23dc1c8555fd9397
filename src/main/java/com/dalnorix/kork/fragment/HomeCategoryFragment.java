/*
 * Shows a grid of category tiles built from the "5.0menu_uya" entry of N36 metadata and opens a
 * different screen depending on each tile's action. The status view shows progress from creation
 * until HomeBaseFragment delivers the response to n36Return, which refills the adapter, or shows a
 * retry error when nothing has been loaded yet. Each tile's colour comes from its icon_color
 * argument and is registered with CategoryStyleHelper under its media_asset_id, both when data
 * arrives and each time a tile is bound.
 */
package com.dalnorix.kork.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.VodListActivity;
import com.dalnorix.kork.activity.VoteActivity;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.module.CategoryStyleHelper;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.kork.page.home.column.ColumnActivity;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.CategoryItemLayout;
import com.dalnorix.kork.view.LoadStatusView;
import com.valsarex.kanku.R;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.util.BaseUtils;

/**
 * 首页，需要获取N36的阶段
 * extend: 加载 category 的 item 等
 */
public class HomeCategoryFragment extends HomeBaseFragment {

    private Adapter adapter;
    private GridView grid;

    public static HomeCategoryFragment newInstance() {
        HomeCategoryFragment homeCategoryFragment = new HomeCategoryFragment();
        return homeCategoryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_category, container, false);
        // Assigned here so the base class starts delivering N36 responses to n36Return.
        loadStatusView = (LoadStatusView) rootView.findViewById(R.id.load);
        loadStatusView.showProgress();
        adapter = new Adapter();
        grid = (GridView) rootView.findViewById(R.id.list);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(onItemClickListener);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The user-visible hint follows the hidden state, and the grid replays its layout
        // animation on every show or hide.
        super.setUserVisibleHint(!hidden);
        if (grid != null) {
            grid.startLayoutAnimation();
        }
    }

    @Override
    protected void n36Return(N36MetaData.Response response) {
        // A null response or a null data list counts as a failure.
        if (response != null && response.data != null) {
            // Old tiles are cleared only on success, so a failed refresh keeps what is already
            // shown.
            adapter.removeAll();
            for (N36MetaData.Response.MetaData metaData : response.data) {
                if ("5.0menu_uya".equals(metaData.id)) {
                    if (metaData.data != null && metaData.data.size() > 0
                            && metaData.data.get(0) != null && metaData.data.get(0).data != null) {
                        // Only the first child of the matching entry is read, and its page items
                        // become tiles in order.
                        for (N36MetaData.Response.PageItem pageItem : metaData.data.get(0).data) {
                            adapter.addItem(pageItem);
                            // -17613 is the fallback passed to colorStringToInt; any other result
                            // gets full alpha (for example, 0x336699 becomes 0xFF336699), while
                            // the fallback is stored as is.
                            int value = Tools.colorStringToInt(pageItem.data.findArg("icon_color"), -17613);
                            if (value != -17613) {
                                value = value | 0xFF000000;
                                pageItem.color = value;
                            } else {
                                pageItem.color = -17613;
                            }
                            String mediaAssetsId = pageItem.data.findArg("media_asset_id");
                            // Registers the tile colour under the item's media asset id.
                            CategoryStyleHelper.getInstance().setColorValues(mediaAssetsId, pageItem.color);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {// fail
            // The error, whose retry requests only N36 again, appears only when the grid is empty.
            if (adapter.getCount() == 0) {
                loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStatusView.showProgress();
                        baseRequestController.n36();
                    }
                });
            }
        }
    }

    /**
     * Binds each page item to a CategoryItemLayout, reusing the recycled row when one is passed
     * in.
     */
    private class Adapter extends SimpleArrayAdapter<N36MetaData.Response.PageItem> {
        private LayoutInflater inflater = LayoutInflater.from(HomeCategoryFragment.this.getContext());

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            N36MetaData.Response.PageItem item = (N36MetaData.Response.PageItem) this.getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_category, parent, false);
            }
            // A position-based content description gives each tile a label such as
            // homecategory__0.
            convertView.setContentDescription("homecategory__" + position);
            CategoryItemLayout categoryItemLayout = (CategoryItemLayout) BaseUtils.getViewByHolder(convertView, R.id.category_item_layout);
            // Repeats the colour rule from n36Return on every bind, so item.color and the helper
            // follow the item's current arguments.
            int value = Tools.colorStringToInt(item.data.findArg("icon_color"), -17613);
            if (value != -17613) {
                value = value | 0xFF000000;
                item.color = value;
            } else {
                item.color = -17613;
            }
            String mediaAssetsId = item.data.findArg("media_asset_id");
            CategoryStyleHelper.getInstance().setColorValues(mediaAssetsId, item.color);

            categoryItemLayout.setBackgroundColor(value);
            // Tile text is the item name, a line break, then its name_zh argument.
            categoryItemLayout.setText(item.name + "\n" + item.data.findArg("name_zh"));
            categoryItemLayout.setImage(item.img_default);
            return convertView;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            N36MetaData.Response.PageItem pageItem = (N36MetaData.Response.PageItem) adapter.getItem(position);
            String mediaAssetsId = pageItem.data.findArg("media_asset_id");
            String categoryId = pageItem.data.findArg("category_id");
            String title1 = pageItem.data.findArg("name_zh");
            String title2 = pageItem.data.findArg("name");
            // Example: name_zh "A" and name "B" give the title "A  B", with two spaces.
            String title = title1 + "  " + title2;

            // Chooses a screen by the item's action; any action not matched below opens the VOD
            // list with the tile colour.
            if ("m_open_vote_category_page".equals(pageItem.data.action)) {
                // Category "1000" opens a theme selector dialog instead of the vote screen.
                if ("1000".equals(categoryId)) {
                    Dialog dialog = new VoteActivity.VoteThemeSelectorDialog(getContext(), mediaAssetsId);
                    dialog.show();
                } else {
                    VoteActivity.forward(getContext(), title, mediaAssetsId, categoryId);
                }
            } else if ("m_open_web".equals(pageItem.data.action)) {
                String url = pageItem.data.findArg("ex_url");
                BusinessActivity.forward(getContext(), url);
            } else if ("m_open_template_data_page".equals(pageItem.data.action)) {
                String templateId = pageItem.data.findArg("template_id");
                String instanceId = pageItem.data.findArg("template_instance_id");

                // Only the "4.6column" template opens a screen; other template ids do nothing on
                // click.
                if ("4.6column".equals(templateId)) {
                    ColumnActivity.start(getContext(), instanceId);
                }
            } else if ("m_open_special_page".equals(pageItem.data.action)) {
                String specialId = pageItem.data.findArg("special_id");
                ColumnListActivity.forward(getContext(), pageItem.color, title, specialId);
            } else {
                VodListActivity.forward(getContext(), title, mediaAssetsId, categoryId, pageItem.color);
            }
        }
    };

}
