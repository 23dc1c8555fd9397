/*
 * Shows a share board of the platforms listed in `contents`, either as a centered DialogPlus grid
 * or as a PopupWindow grid at the bottom of the window. Tapping an item dismisses the board and
 * passes the caller's Content and the item's platform to doShare. doShare uses the Content's type
 * to pick one of three payloads: the fixed web page, a media page URL built from MediaParams, or a
 * title, image, message and URL given by the caller. The listener set with setShareListener is
 * handed to umShareHelper at every share. The host must forward onActivityResult, which goes
 * straight to umShareHelper.
 */
package com.dalnorix.kork.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.library.um.UMShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.valsarex.kanku.R;

import java.lang.ref.WeakReference;

public class ShareController {

    /**
     * Column count for the bottom popup grid, so its four entries lay out as two rows of two.
     */
    static final public int POPUPWINDOW_GRIDVIEW_COLUMNS_NUM = 2;
    /**
     * Target page for every share made with a default Content, including the after-vote board.
     */
    static final public String WEB_SHARE_URL = "http://wx.example/webapp/dev/2.0/activity_page.html?account_id=YOUR_ACCOUNT_ID&redirect_url=http://draw.example/Lottery/TransferPage.aspx";

    /**
     * Type tags kept in Content.type. Only the Content constructors set them, and doShare switches
     * on them. A value outside these three would share nothing.
     */
    private static final int CONTENT_TYPE_DEFAULT = 0;
    private static final int CONTENT_TYPE_MEDIA = 1;
    private static final int CONTENT_TYPE_URL = 2;

    /**
     * Starts as an empty reference so dismiss() can call get() before any dialog has been shown.
     * Only the most recent dialog is tracked.
     */
    private WeakReference<DialogPlus> dialogWReference = new WeakReference<>(null);

    /**
     * May be null until setShareListener is called. doShare passes it on as it stands.
     */
    private SocializeListeners.SnsPostListener shareListener;
    private UMShareHelper umShareHelper;
    /**
     * Context from the constructor, used for string lookups and for inflating grid items. The show
     * methods use their own mContext only to build the dialog or grid.
     */
    private Context context;
    /**
     * Each showPopupwiondow call replaces this field without dismissing the previous window. Stays
     * null until the first call.
     */
    private PopupWindow popupWindow;

    /**
     * The array order is the on-screen order, and click handlers index this array by the clicked
     * position, so the adapter and the clicks always agree on which platform was picked.
     */
    private ShareContent[] contents = new ShareController.ShareContent[]{
            new ShareContent(R.drawable.ic_recommend_weichat, R.string.umeng_socialize_text_weixin_key, SHARE_MEDIA.WEIXIN),
            new ShareContent(R.drawable.ic_recommend_weichat_circle, R.string.umeng_socialize_text_weixin_circle_key, SHARE_MEDIA.WEIXIN_CIRCLE),
            new ShareContent(R.drawable.ic_recommend_yixin, R.string.umeng_socialize_text_yixin_key, SHARE_MEDIA.YIXIN),
            new ShareContent(R.drawable.ic_recommend_yixin_circle, R.string.umeng_socialize_text_yixin_circle_key, SHARE_MEDIA.YIXIN_CIRCLE),
    };

    public ShareController(Context context) {
        umShareHelper = new UMShareHelper(context);
        this.context = context;
    }

    public void setShareListener(SocializeListeners.SnsPostListener listener) {
        this.shareListener = listener;
    }

    /**
     * The share board over the full-screen player: a grid of the platforms in a DialogPlus.
     */
    public void showPopupWindowFullScreen(Context mContext, final Content content) {
        // GridHolder is given the platform count as its column number, so all four entries sit in
        // a single row.
        DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new GridHolder(contents.length))
                .setAdapter(new ShareAdapter())
                .setGravity(Gravity.CENTER)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The board is dismissed before sharing starts, so it does not stay on
                        // screen behind the share UI.
                        dialog.dismiss();
                        doShare(content, contents[position].share_media);
                    }
                })
                .create();
        // Kept so that dismiss() can close this dialog later.
        dialogWReference = new WeakReference<>(dialog);
        dialog.show();
    }

    /**
     * The share board at the bottom of the window that holds v.
     */
    public void showPopupwiondow(Context mContext, View v, final Content content) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(POPUPWINDOW_GRIDVIEW_COLUMNS_NUM);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setAdapter(new ShareAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                doShare(content, contents[position].share_media);
            }
        });
        // The last argument makes the window focusable. Together with the background drawable and
        // setOutsideTouchable, this lets a back press or a touch outside close it.
        popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The view v only supplies the window to attach to. The grid is placed at the bottom with
        // no offset.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * After a vote the board shares the fixed web page.
     */
    public void showPopupWindowAfterVote(Activity mContext, View v) {
        // A no-argument Content keeps CONTENT_TYPE_DEFAULT, so the share points to WEB_SHARE_URL.
        showPopupwiondow(mContext, v, new Content());
    }

    public void dismiss() {
        // The field is null until showPopupwiondow has run once.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (dialogWReference.get() != null)
            dialogWReference.get().dismiss();
    }

    private void doShare(Content content, SHARE_MEDIA platform) {

        // The listener is set again at every share, so a listener changed after the board opened
        // still takes effect.
        umShareHelper.setShareListener(shareListener);
        switch (content.type) {
            case CONTENT_TYPE_DEFAULT:
                // Default share: title and message come from string resources, the image URL is
                // empty and the launcher icon is used.
                umShareHelper.showShareDialog(context.getString(R.string.web_share_title), "", R.mipmap.ic_launcher,
                        context.getString(R.string.web_share_content),
                        WEB_SHARE_URL, platform);
                break;
            case CONTENT_TYPE_MEDIA:
                MediaParams params = content.mediaParams;
                // The base URL carries no query, because createShareURL appends the "?" itself.
                // Title, image URL and message come from the runtime media name, the share image
                // URL and getProgramName.
                String url = createShareURL(params, "http://mobile.example:57815/webapp/web/wap_index.html");
                umShareHelper.showShareDialog(params.getRuntime().getMediaName(), params.getRuntime().getShareImgUrl(), R.mipmap.ic_launcher,
                        getProgramName(params), url, platform);
                break;
            case CONTENT_TYPE_URL:
                // For a Content built with an image URL, imgResId stays 0. For one built with a
                // drawable id, imgUrl stays null. Both are passed on together.
                umShareHelper.showShareDialog(content.title, content.imgUrl, content.imgResId, content.msg, content.url, platform);
                break;

        }
    }

    /**
     * Values are appended as given, except the media name, which is URL-encoded. For example,
     * video id 12, assets id 34, category 5, a VOD
     * item, episode index 2 and name Foo give
     * baseurl?v_id=12&v_media_id=34&v_category_id=5&v_type=0&v_idx=2&v_media_name=Foo&nns_version=...
     * v_type is 0 only for VOD and 1 for every other type.
     */
    private String createShareURL(MediaParams params, String baseurl) {
        StringBuilder sb = new StringBuilder(baseurl);
        sb.append("?").append("v_id=").append(params.getVideoId())
                .append("&v_media_id=").append(params.getMediaAssetsId())
                .append("&v_category_id=").append(params.getCategoryId())
                .append("&v_type=").append(params.getRuntime().getVideoType() == MediaParams.VideoType.VOD ? 0 : 1)
                .append("&v_idx=").append(params.getRuntime().getSelectedEpisodeIndex())
                .append("&v_media_name=").append(Uri.encode(params.getRuntime().getMediaName()))
                .append("&nns_version=").append("5.1.9.SC-XJDX-IPTV-APHONE-QZ.0.0_Release");
        return sb.toString();
    }

    public void hideSharePanel() {
        umShareHelper.hideShareDialog();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        umShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Returns three spaces when the params or their runtime are null, or when the summary is
     * empty, so the share message is never blank.
     */
    private String getProgramName(MediaParams mediaParams) {
        String programName = "   ";
        if (mediaParams != null && mediaParams.getRuntime() != null) {
            programName = mediaParams.getRuntime().getSummary();
            if (TextUtils.isEmpty(programName)) {
                programName = "   ";
            }
        }
        return programName;
    }

    /**
     * Each constructor fixes the type, and doShare reads only the fields that match that type. The
     * fields are private but are read directly by ShareController.
     */
    public static class Content {

        private int type = CONTENT_TYPE_DEFAULT;
        private MediaParams mediaParams;
        private String msg;
        private String title;
        private String url;
        private String imgUrl;
        @DrawableRes
        private int imgResId;

        public Content() {
        }

        public Content(MediaParams mediaParams) {
            this.type = CONTENT_TYPE_MEDIA;
            this.mediaParams = mediaParams;
        }

        public Content(String title, String imgUrl, String msg, String url) {
            this.type = CONTENT_TYPE_URL;
            this.title = title;
            this.imgUrl = imgUrl;
            this.msg = msg;
            this.url = url;
        }

        /**
         * Same as the URL-image constructor, except the image is a drawable resource and imgUrl
         * stays null.
         */
        public Content(String title, @DrawableRes int imgResId, String msg, String url) {
            this.type = CONTENT_TYPE_URL;
            this.title = title;
            this.imgResId = imgResId;
            this.msg = msg;
            this.url = url;
        }
    }


    /**
     * Both board styles use this adapter. getView inflates a new item on every call and ignores
     * convertView, which is cheap enough for four entries.
     */
    class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contents.length;
        }

        @Override
        public Object getItem(int position) {
            return contents[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View loView = View.inflate(context, R.layout.umeng_socialize_shareboard_item, null);

            ImageView shareimg = (ImageView) loView.findViewById(R.id.umeng_socialize_shareboard_image);
            TextView tv = (TextView) loView.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
            shareimg.setImageResource(contents[position].imgResId);

            tv.setText(context.getString(contents[position].strResId));

            // Portrait items get the board item background and black text. Landscape items get a
            // transparent background and white text.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                loView.setBackgroundResource(R.drawable.umeng_socialize_shareboard_item_background);
                tv.setTextColor(Color.BLACK);
            } else {
                loView.setBackgroundColor(Color.TRANSPARENT);
                tv.setTextColor(Color.WHITE);
            }
            return loView;
        }
    }


    /**
     * One board entry: icon resource, label string resource, and the platform that doShare
     * receives.
     */
    class ShareContent {

        public int imgResId;
        public int strResId;
        public SHARE_MEDIA share_media;

        public ShareContent(int imgResId, int strResId, SHARE_MEDIA share_media) {
            this.imgResId = imgResId;
            this.strResId = strResId;
            this.share_media = share_media;
        }
    }

}
