/*
 * Fetches two featured entries in one POST request and shows each as a picture, name, vote count
 * and uploader name, in the y group and the w group of views. onCreate loads the font, binds the
 * views, sets the fixed titles and creates the response handler before initGroup sends the
 * request, because post is given that handler. A wait dialog is posted to appear once onCreate has
 * finished. The handler closes the dialog when the response arrives and fills both groups from
 * "yesterdayKemp" and "previousWeekKemp" only when the response's "flag" is true.
 */
package com.valsarex.kanku;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.bralarex.fximgload.ImageDownloader;
import com.custom.WaitDialog;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.entity.FXJson;

import java.util.Map;

public class VoteGroupActivity extends CommonActivity<VoteGroupActivity>
{
	Typeface textTypeface;
	/**
	 * Assigned by the runnable posted in onCreate and closed by groupVideoHandler, so it can still
	 * be null when a response is handled.
	 */
	Dialog waitDialog;
	
	ImageDownloader imgUtil;
	/**
	 * Receives the response to the request sent by initGroup; its payload is wrapped in an FXJson.
	 */
	Handler groupVideoHandler;
	
	
	ImageView yD;
	ImageView pW;
	TextView yName;
	TextView yNum;
	TextView yUName;
	
	TextView wName;
	TextView wNum;
	TextView wUName;
	
    public VoteGroupActivity(){
    	super();
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_group);

		// Must be loaded before initView, which gives this typeface to the six data TextViews; the
		// static titles get theirs through setTextViewUKIJTuT.
		textTypeface = Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"); 
        // Images passed to cleanDownload use default_img as their placeholder.
        imgUtil = new ImageDownloader(this, R.drawable.default_img);

        initView();
        initText();
        initHandler();
        initClickListener();
        // Runs last because it hands groupVideoHandler to post, and initHandler has set it by this
        // point.
        initGroup();
        
        // Posting defers showing the dialog until the current main-thread message, which includes
        // the rest of onCreate, has finished.
        new Handler().post(new Runnable(){
			public void run()
			{
				/** 数据请求过程中加一个遮罩层 **/
				waitDialog = WaitDialog.show(VoteGroupActivity.this, "..\u064a\u06c8\u0643\u0644\u0649\u0646\u0649\u06cb\u0627\u062a\u0649\u062f\u06c7\u060c\u0633\u06d5\u0644 \u0633\u0627\u0642\u0644\u0627\u06ad", true, true);
			}
		});
    }
    
    public void initHandler(){
		groupVideoHandler = new Handler(){
			public void handleMessage(Message msg) {
				FXJson findData = new FXJson(msg); 
				// The dialog is closed whether or not the response reports success.
				if(waitDialog != null &&  waitDialog.isShowing()){
					waitDialog.dismiss();
				}
				
				// When "flag" is false or absent, both groups keep their layout defaults.
				if (findData.getBoolean("flag"))
				{
					FXJson yesterdayKemp = findData.getFX("yesterdayKemp");
					imgUtil.cleanDownload(yesterdayKemp.getStr("pic_url"), yD);
					yName.setText(yesterdayKemp.getStr("name"));
					yNum.setText(yesterdayKemp.getStr("vote_num"));
					yUName.setText(yesterdayKemp.getStr("upload_user_name"));
					
					FXJson previousWeekKemp = findData.getFX("previousWeekKemp");
					imgUtil.cleanDownload(previousWeekKemp.getStr("pic_url"), pW);
					wName.setText(previousWeekKemp.getStr("name"));
					wNum.setText(previousWeekKemp.getStr("vote_num"));
					wUName.setText(previousWeekKemp.getStr("upload_user_name"));
				}
			}
		};
	}
	
	private void initView()
	{
		this.yD = this.getImage(R.id.yD);
		this.pW = this.getImage(R.id.pW);
		
		this.yName =this.getTextView(R.id.yName);
		yName.setTypeface(textTypeface);
		
		this.yNum =this.getTextView(R.id.yNum);
		yNum.setTypeface(textTypeface);
		
		this.yUName =this.getTextView(R.id.yUName);
		yUName.setTypeface(textTypeface);
		
		
		this.wName =this.getTextView(R.id.wName);
		wName.setTypeface(textTypeface);
		
		this.wNum =this.getTextView(R.id.wNum);
		wNum.setTypeface(textTypeface);
		
		this.wUName =this.getTextView(R.id.wUName);
		wUName.setTypeface(textTypeface);
	}

	public void initText()
	{
		/** 顶部标题 **/
		setTextViewUKIJTuT(R.id.head_title, R.string.group_title);
		setTextViewUKIJTuT(R.id.yTitle, R.string.y_title);
		setTextViewUKIJTuT(R.id.wTitle, R.string.w_title);
		setTextViewUKIJTuT(R.id.voteNumPanel1, R.string.vote_num_panel);
		setTextViewUKIJTuT(R.id.voteNumPanel2, R.string.vote_num_panel);
	}
	
	public void initGroup()
	{
		/** 获取推荐表 **/
		Map<String, Object> params = Http.initParams();
		// Sends the base parameters from Http.initParams unchanged, so the request carries nothing
		// specific to this screen.
		post(this.getRes(R.string.get_group_url), params, groupVideoHandler);
	}
	
    public void initClickListener()
    {
    	this.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			VoteGroupActivity.this.onBackPressed();
    		}});
    }

}
