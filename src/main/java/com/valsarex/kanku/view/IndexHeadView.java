/*
 * Shows a header strip of ads: a gallery of images, a caption and a row of dot indicators. The
 * constructor inflates the layout, creates the handler and listeners, and attaches the adapter. It
 * then starts initData, which fetches a JSON array on a worker thread, turns each entry into a
 * RecommendAdv appended to adList, and posts a flag message. The handler, bound to the thread that
 * built the view, acts only on a true flag by calling setAdContent, which fills the adapter and
 * rebuilds the dots. Clicking an ad opens a vote or detail screen, and selecting one moves the lit
 * dot and changes the caption.
 */
package com.valsarex.kanku.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarex.android.widget.AdGallery;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.NewVideoDetailActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.VoteWelcomeActivity;
import com.valsarex.kanku.adapter.IndexAdGalleryAdapter;
import com.valsarex.kanku.entity.RecommendAdv;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexHeadView extends FrameLayout {
	TextView adText;
	AdGallery gallery;
	LinearLayout viewGroup;
	private List<RecommendAdv> adList;
	/**
	 * Side length in pixels of each indicator dot, taken from R.dimen.point_w_h and used by
	 * addIndex.
	 */
	int wh;
	/**
	 * Left margin in pixels placed before every dot except the first.
	 */
	int between;
	/**
	 * Child index of the dot currently drawn as on; it starts at 0 and is replaced on each
	 * selection.
	 */
	private int lastSelectedIndex = 0; 
	Handler getAdvHandler;
	private Context context;
	IndexAdGalleryAdapter adApter;
	/**
	 * Passed to InterfaceUtils.getStaticFile to fetch the ad list; isIndex picks which JSON shape
	 * initData parses.
	 */
	String advPath;
	boolean isIndex;
	private LayoutInflater inflater;
	
	public IndexHeadView(Activity context, String advPath, boolean isIndex) {
		super(context);
		this.advPath = advPath;
		this.isIndex = isIndex; 
		this.context = context;
		// getDimension returns pixels as a float, so the cast drops any fraction.
		wh = (int) context.getResources().getDimension(R.dimen.point_w_h);
		between = (int) context.getResources().getDimension(R.dimen.point_margin);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView must come before initListener, which needs the gallery, and initHandler before
		// initData, whose worker thread posts to getAdvHandler.
		initView();
		initHandler();
		initListener();
		
		adApter = new IndexAdGalleryAdapter(context);
		gallery.setFocusable(true);
		// Created before initData so the worker thread has a list to append to; the listeners read
		// the field only when events fire.
		adList = new ArrayList<RecommendAdv>();
		gallery.setAdapter(adApter);
		initData();
	}
	
	/**
	 * @Description 初始化布局
	 */
	private void initView() {
		inflater.inflate(R.layout.head_view , this);
		gallery = (AdGallery) findViewById(R.id.gallery_id);
		viewGroup = (LinearLayout) findViewById(R.id.indexlayout_id);
		adText = (TextView)findViewById( R.id.imgText );
	}
	
	private void initHandler () {
		getAdvHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				// Only a true flag updates the view; false messages from failed loads are ignored.
				boolean result = b.getBoolean("servlet");
				if(result)
					setAdContent(adList);
			};
		};
	}
	
	private void initListener(){
		gallery.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ( adList.size() > 0) {
					// Gallery positions beyond the list wrap around: with 3 ads, position 7 gives
					// index 1.
					int i = position % adList.size();
					RecommendAdv adv = adList.get(i);
					// Vote ads open VoteWelcomeActivity with their button and image data; all
					// others open NewVideoDetailActivity with the video fields.
					if ( adv.isVote()) {
						Intent intent = new Intent();
			            intent.putExtra("btn" , adv.getBtnImage());
			            intent.putExtra("img" , adv.getImage());
			            intent.putExtra("btnClick" , adv.getBtnClick());
			            intent.putExtra("next" , adv.getNext());
			            intent.setClass(context , VoteWelcomeActivity.class);
			            context.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, NewVideoDetailActivity.class);
						intent.putExtra("id", adv.getId());
						intent.putExtra("title", adv.getTitle());
						intent.putExtra("down", adv.getDown());
						intent.putExtra("contid",adv.getContid());
						intent.putExtra("recommend", adv.getRecommend());
						intent.putExtra("disc", adv.getDisc());
	        			String subIds = adv.getSubIds();
	        			// Type 3 is sent together with the subIds when they are not blank;
	        			// otherwise type 2 is sent.
	        			if(StringUtils.isNotBlank(subIds)) {
	        				intent.putExtra("type", 3);
	        				intent.putExtra("subIds", subIds);
	        			}
	        			else {
	        				intent.putExtra("type", 2);
	        			}
						context.startActivity(intent);
					}
				}
            }});
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (adList.size() > 0) {
                    int i = position % adList.size();
                    //通过开始定义的 int lastSelectedIndex = 0 可以知道上一图片的索引
                    //如果正确地知道了上一个图片的索引号，就可以取得每个图片集合中的 ImageView
                    //知道其 ID 为 lastSelectedIndex 的 ImageView
                    ImageView imageView = (ImageView) viewGroup.getChildAt(lastSelectedIndex);
                    // getChildAt returns null for an index that has no dot, for example before
                    // addIndex has run, so each lookup is guarded.
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.point_off);
                    }
                    imageView = (ImageView) viewGroup.getChildAt(i);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.point_on);
                    }
                    
                    //改变了小圆点背景图片后，要进行描述内容切换
                    String desc = adList.get(i).getTitle();
        			if(adText != null && context != null && context.getAssets() != null){
        				// The font is loaded from assets again on every selection, and the title
        				// is converted by BasicToEnlarge before it is shown.
        				Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "Fonts/UKIJTuT.ttf");
        				adText.setTypeface(typeFace);
        				adText.setText(new BasicToEnlarge( desc ).ToEnlarge());
        			}
                    lastSelectedIndex = i;//改变上一个图片指向，以便下次触发事件时知道上一个图片的索引
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
	}
	
	private void initData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// A blocking fetch that runs off the view's thread; its result is cast to
					// JSONArray.
					JSONArray result = (JSONArray) InterfaceUtils.getStaticFile(context, advPath, 2);
					if (result != null && result.length() > 0){
						RecommendAdv video;
						JSONObject temp;
						for (int i = 0; i < result.length(); i++) {
							video = new RecommendAdv();
							// Index feeds carry every field on the entry itself and mark a vote ad
							// with "vote" equal to "1".
							if(isIndex) {
								temp = result.getJSONObject(i);
								video.setPreview(temp.optString("preview"));
								video.setTitle(temp.optString("title"));
								video.setId(temp.optString("id"));
								video.setDown(temp.optString("down"));
								video.setContid(temp.optString("contid"));
								video.setRecommend(temp.optString("recommend"));
								video.setDisc(temp.optString("discrip"));
								if ("1".equals(temp.optString("vote"))) {
									video.setVote(true);
									video.setBtnImage(temp.optString("btn"));
									video.setBtnClick(temp.optString("btn_click"));
									video.setImage(temp.optString("image"));
									video.setNext(temp.optString("next"));
								} else {
									video.setVote(false);
								}
							}
							else {
								temp = result.getJSONObject(i);
								JSONObject tempChannel;
								try {
									// Other feeds nest channel data in the first element of a
									// "video" array; if that is missing, the empty object makes
									// later optString calls return empty strings.
									tempChannel = temp.getJSONArray("video").getJSONObject(0);
								} catch (Exception e) {
									tempChannel = new JSONObject();
								}
								video.setPreview(temp.optString("preview"));
								video.setTitle(temp.optString("title"));
								video.setId(tempChannel.optString("id"));
								video.setDown(temp.optString("down"));
								video.setContid(temp.optString("contid"));
								video.setRecommend(temp.optString("recommend"));
								video.setSubIds(temp.optString("subIds", ""));
								// Each empty field falls back to another key: shortTitle for the
								// title, icon for the preview, the entry's own id, and the
								// channel's down value.
								if(StringUtils.isEmpty(video.getTitle())) {
									video.setTitle(temp.optString("shortTitle"));
								}
								if(StringUtils.isEmpty(video.getPreview())) {
									video.setPreview(temp.optString("icon"));
								}
								if(StringUtils.isEmpty(video.getId())) {
									video.setId(temp.optString("id"));
								}
								if(StringUtils.isEmpty(video.getDown())) {
									video.setDown(tempChannel.optString("down"));
								}
							}
							// Entries go straight into adList, the same list the listeners and
							// setAdContent use.
							adList.add(video);
						}
						
						// Sent only when at least one entry was parsed; the handler then shows the
						// list.
						sendMessage( getAdvHandler , true);
					}
					sendMessage( getAdvHandler , false);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage( getAdvHandler , false);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage( getAdvHandler , false);
				}
			}
		}).start();
	}
	
	private void setAdContent( List<RecommendAdv> dataList ) {
		if (dataList != null ) {
			// The field takes the given list, while the adapter keeps a separate list that is
			// cleared and refilled so the gallery shows exactly these entries.
			this.adList = dataList;
			adApter.getList().clear();
			adApter.getList().addAll(dataList);
			adApter.notifyDataSetChanged();
			addIndex();
		}
	}

	private void addIndex() {
		if ( adList != null && adList.size() > 0 ) {
			// Old dots are removed first, so calling this again never duplicates them.
			viewGroup.removeAllViews();
			for (int i = 0; i < adList.size() && context != null; i++) {
				ImageView newImage = new ImageView( context );
				// The id equals the list index, but onItemSelected finds each dot by its child
				// position.
				newImage.setId( i );
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( wh , wh );
				// Example: 3 ads give three dots wh pixels square with two gaps of between pixels,
				// placed before the second and third dots.
				if ( i > 0 ) {
					params.setMargins( between  , 0 , 0, 0);
				}
				newImage.setLayoutParams(params);
                newImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Every dot starts off; the selection listener turns one on.
                newImage.setImageResource(R.drawable.point_off);
                viewGroup.addView(newImage);
			}
		}
	}


	private void sendMessage( Handler handler , boolean isSuccess) {
		// With a null handler nothing is sent.
		if ( handler != null ) {
			// The flag travels under the key "servlet", which handleMessage reads back.
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("servlet", isSuccess);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
