/*
 * Collects an ID card number, an ID card image, a phone number, an optional email and one to three
 * interest tags, then posts them to the base-info upload endpoint. Tapping the interest row
 * fetches the tag list once and opens a LikeWindows popup, which edits the shared select_like map;
 * its confirm button rebuilds the displayed text and selectid. Submit runs a presence check, then
 * a format check, and only calls dataUpdata when both pass. The server's reply hands the returned
 * id on to VoteUploadActivity. The image arrives through photoResult, which accepts only jpg, jpeg
 * or png files under 10 MB.
 */
package com.valsarex.kanku;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.PhotoActivity;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.util.Valid;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersonalActivity extends PhotoActivity<VoteUploadActivity> implements OnClickListener{
	private View titleView;
	private TextView errorTv;
	private TextView personla_inCord_im;
	private Button persoanl_btn;
	private EditText personal_idCard,personal_ed_phone,personal_et_email;
	/**
	 * Image accepted by photoResult; null until one is accepted, and isDatainfo treats null as a
	 * missing picture.
	 */
	private File file;
	/**
	 * Tag list from the server; null means it has not been fetched yet, so the next tap on the
	 * interest row requests it.
	 */
	private List<FXJson> likeJson;
	private View personal_love;
	
	private TextView personal_love_tv;
	/**
	 * Chosen interests, keyed by tag id with the tag name as value; the popup adds to and removes
	 * from it, and getSelectId reads it.
	 */
	private Map<String,String> select_like=new HashMap<String,String>();
	/**
	 * Comma-joined tag ids, rebuilt only when the popup's confirm button runs getSelectId;
	 * isDatainfo checks it with Valid.isEmpty.
	 */
	private String  selectid=null;
	/**
	 * Login user name sent as phone_num; it stays null when no user info is stored.
	 */
	private String loginPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_updata);
		if (InterfaceUtils.getUserInfo() != null) {
			loginPhone = InterfaceUtils.getUserInfo().optString("userName");
		}
		initView();
		initClick();
	}

	@Override
	protected void onDestroy() {
		// Deletes the accepted image file when the activity is destroyed; the null check covers
		// the case where no image was chosen.
		if(file!=null){
			file.delete();
		}
		super.onDestroy();
	}

	private void initClick() {
		getView(R.id.back_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushOutActivity();
			}
		});
	}

	private void initView() {
		titleView=getView(R.id.personal_title);
		setTextViewUKIJTuT(R.id.head_title, R.string.text_personal_title);
		
		setTextViewUKIJTuT(R.id.tv_idcard, R.string.personal_idcard);
		setTextViewUKIJTuT(R.id.tv_idim, R.string.personal_idcard_im);
		setTextViewUKIJTuT(R.id.tv_phone, R.string.personal_phone);
		setTextViewUKIJTuT(R.id.tv_email, R.string.personal_email);
		setTextViewUKIJTuT(R.id.tv_love, R.string.personal_interest);
		setTextViewUKIJTuT(R.id.submitButton, R.string.btn_next);
		errorTv=(TextView) findViewById(R.id.personal_error_tv);
		errorTv.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		personal_idCard=(EditText) findViewById(R.id.personal_idCard);
		personla_inCord_im=(TextView) findViewById(R.id.personla_inCord_im);
		personal_ed_phone=(EditText) findViewById(R.id.personal_ed_phone);
		personal_et_email=(EditText) findViewById(R.id.personal_et_email);
		
		personal_love_tv=(TextView) findViewById(R.id.personal_love_tv);
		personal_love=findViewById(R.id.personal_love);
		personal_love.setOnClickListener(this);
		personal_love_tv.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		personla_inCord_im.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		personla_inCord_im.setHint(R.string.text_upload_pic);
		persoanl_btn=(Button) findViewById(R.id.submitButton);
		persoanl_btn.setOnClickListener(this);
		
		personla_inCord_im.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.personal_love:
			// The first tap fetches the list and shows the popup from the response; later taps
			// reuse the cached list without a request.
			if(likeJson==null){
				dataLike();
			}else{
				new LikeWindows(PersonalActivity.this, titleView, likeJson);
			}
			break;
		case R.id.submitButton:
			// Format errors are shown only once every required field is present; otherwise the
			// "fill in everything" message wins.
			if(isDatainfo()){
				if(isDataErro()){
					errorTv.setVisibility(View.INVISIBLE);
					dataUpdata();
				}else{
					errorTv.setVisibility(View.VISIBLE);
					errorTv.setText(R.string.personal_error2);							//信息无效
				}
			}else{
				errorTv.setVisibility(View.VISIBLE);
				errorTv.setText(R.string.personal_error1);								//请填写完整信息
			}
			break;
		case R.id.personla_inCord_im:
			openPick();
			break;
		}
	}
	private void dataLike() {
		Map<String,Object> params=Http.initParams();
		showProgressDialog("");
		post(getRes(R.string.vote_likelist), params, new Handler() {
			@Override
			public void dispatchMessage(android.os.Message msg) {
				FXJson data=new FXJson(msg);
				// A flag of 1 marks success; the list is cached before the popup is built from it.
				if(data.getInt("flag")==1){
					likeJson=data.getFXList("list");
					new LikeWindows(PersonalActivity.this, titleView, likeJson);
				}else{
					showToast(PersonalActivity.this, getRes(R.string.getlikeError));
				}
			};
		});
	}

	/**
	 * On a flag of 1, stores the server's id in requestIntent, opens VoteUploadActivity and
	 * finishes this screen so back navigation skips it.
	 */
	private Handler sendCodeHandler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			FXJson data=new FXJson(msg);
			if(data.getInt("flag")==1){
				requestIntent.putExtra("id", data.getStr("id"));
				pushActivity(VoteUploadActivity.class);
				finish();
			}else{
				showToast(PersonalActivity.this, getRes(R.string.text_video_error));
			}
		};
	};
	private void dataUpdata() {
		String id_cord_no=personal_idCard.getText().toString().trim();
		String phone=personal_ed_phone.getText().toString().trim();
		String email=personal_et_email.getText().toString().trim();
		String like_ids=this.selectid;
		Map<String,Object> params=Http.initParams();
		showProgressDialog("");
		params.put("id_cord_no", id_cord_no);
		params.put("pic",file);
		params.put("phone",phone);
		params.put("email", email);
		params.put("like_ids", like_ids);
		// phone_num carries the login user name, separate from the typed phone field.
		params. put("phone_num", loginPhone);
		post(getRes(R.string.vote_uploadBaseinfo), params, sendCodeHandler);
	}

	private void setBackground(View textView,boolean ise){
		if(ise){
			textView.setBackgroundResource(R.drawable.new_video_item_bg_red);
		}else{
			textView.setBackgroundResource(R.drawable.new_video_item_bg);
		}
	}
	private void setTextColor(TextView textView,boolean ise){
		if(ise){
			textView.setTextColor(getResources().getColor(R.color.red));
		}else{
			textView.setTextColor(getResources().getColor(R.color.black));
		}
	}
	/**
	 * Checks every required field without stopping early, so all missing fields get the red
	 * background in one pass; email is not checked here, so it is not required.
	 */
	private boolean isDatainfo(){
		boolean isData=true;
		String id_cord_no=personal_idCard.getText().toString().trim();
		if(Valid.isEmpty(id_cord_no)){
			isData=false;
			setBackground(personal_idCard, true);
		}else{
			setBackground(personal_idCard, false);
		}
		if(file==null){
			isData=false;
			setBackground(personla_inCord_im, true);
		}else{
			setBackground(personla_inCord_im, false);
		}
		String phone=personal_ed_phone.getText().toString().trim();
		if(Valid.isEmpty(phone)){
			isData=false;
			setBackground(personal_ed_phone, true);
		}else{
			setBackground(personal_ed_phone, false);
		}
		if(Valid.isEmpty(selectid)){
			isData=false;
			setBackground(personal_love, true);
		}else{
			setBackground(personal_love, false);
		}
		return isData;
	}
	/**
	 * Runs all format checks without stopping early so each bad field turns red; email is
	 * validated only when something was typed.
	 */
	private boolean isDataErro(){
		boolean isData=true;
		String id_cord_no=personal_idCard.getText().toString().trim();
		if(!Valid.checkIdentityNo(id_cord_no)){
			setTextColor(personal_idCard, true);
			isData=false;
		}else{
			setTextColor(personal_idCard, false);
		}
		String phone=personal_ed_phone.getText().toString().trim();
		if(!Valid.mobilePhone(phone)){
			isData=false;
			setTextColor(personal_ed_phone, true);
		}else{
			setTextColor(personal_ed_phone, false);
		}
		String email=personal_et_email.getText().toString().trim();
		if(Valid.isNotEmpty(email)){
			if(!Valid.checkEmail(email)){
				setTextColor(personal_et_email, true);
				isData=false;
			}else{
				setTextColor(personal_et_email, false);
			}
		}
		return isData;
	}
	/**
	 * Of the picker callbacks, only photoResult does anything; the others are empty.
	 */
	@Override
	public void notFileManager() {
		
	}
	@Override
	public void albumResult(String path, String name) {
		
	}
	@Override
	public void fileResult(Uri cropUri) {
		
	}
	@Override
	public void photoResult(Uri cropUri) {
		File temp = getFile(cropUri);
		if (temp == null) {
			return;
		}
		if(!isImageType(temp.getName())){
			showToastBlack(getRes(R.string.image_no));	
			return;
		}
		long length = temp.length();
		// The limit is 1024*1024*10 = 10,485,760 bytes, and the comparison is strict, so a file of
		// exactly that size is rejected.
		if (1024 * 1024 * 10 > length) {
			file = temp;
			setBackground(personla_inCord_im, false);
			setTextColor(personla_inCord_im, false);
			// Shows the accepted file's name in the picker field and clears any earlier red
			// marking.
			setTextViewUKIJTuT(R.id.personla_inCord_im, file.getName());
		}else{
			showToastBlack(getRes(R.string.idcard_file_max));		
		}
	}
	/**
	 * For a content URI, reads the _data column of the first row; for a file URI, uses the path
	 * directly. Any other scheme, an empty cursor or any exception in the query (for example a
	 * missing column) yields null.
	 */
	public File getFile(Uri uri) {
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					return new File(cursor.getString(column_index));
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return new File(uri.getPath());
		}
		return null;
	}
	/**
	 * Trims and lower-cases the name before checking the extension, so "ID.JPG " passes and
	 * "scan.gif" fails.
	 */
	private boolean isImageType(String name) {
		boolean isbool=false;
		name=name.trim().toLowerCase();
		if(name.endsWith(".jpg")){
			isbool=true;
		}else if(name.endsWith(".jpeg")){
			isbool=true;
		}else if(name.endsWith(".png")){
			isbool=true;
		}
		return isbool;
	}
	
	private void setSelectText(){
		personal_love_tv.setText(getSelectId());
	}
	/**
	 * Walks the map once and builds names and ids in step, counting down size so commas go only
	 * between entries. For example, {a:x, b:y} gives "x,y" and selectid "a,b", in HashMap
	 * iteration order. An empty map gives two empty strings. The id string is stored in selectid
	 * as a side effect.
	 */
	private String getSelectId() {
		StringBuffer values = new StringBuffer();
		StringBuffer key = new StringBuffer();
		Set<String> keySet=select_like.keySet();
		int size=select_like.size();
		String id;
		String name;
		Iterator<String> it=keySet.iterator();
		while(it.hasNext()){
			id=it.next();
			name=select_like.get(id);
			values.append(name);
			key.append(id);
			size--;
			if(size!=0){
				values.append(",");
				key.append(",");
			}
		}
		selectid=key.toString();
		return values.toString();
	}
	/**
	 * Builds and shows itself in the constructor, as a full-screen, focusable popup under the
	 * title bar that also takes touches outside it.
	 */
	class LikeWindows extends PopupWindow {
		private Typeface tyoeface;
		private List<FXJson> list;
		private LinearLayout layout;
		/**
		 * View ids for the two slots of a row, indexed by column (i % 2).
		 */
		private int[] idsTV = new int[] { R.id.select_name1,R.id.select_name2};
		public LikeWindows(Context mContext, View parent, List<FXJson> list) {
			this.list = list;
			View view = View.inflate(mContext, R.layout.popupwindows_select, null);
			tyoeface = Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf");
			layout=(LinearLayout) view.findViewById(R.id.liveList);
			Button submitButton = (Button) view.findViewById(R.id.submitButton);
			submitButton.setTypeface(tyoeface);
			submitButton.setText(R.string.ok_btn);
			submitButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only this button copies the selection into the label and selectid; closing
					// the popup any other way leaves select_like changed but selectid as it was.
					setSelectText();
					dismiss();
				}
			});
			TextView text = (TextView) view.findViewById(R.id.textView1);
			text.setTypeface(tyoeface);
			text.setText(R.string.text_liketitle);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setList();
			setContentView(view);
			showAsDropDown(parent, 0, 0);
			update();
		}
		
		/**
		 * Lays tags out two per row: an even index inflates a new row, and an odd index fills that
		 * row's second slot. With 5 tags, the rows are [0,1], [2,3] and [4, hidden]. Each slot is
		 * tagged with the tag id and name for the selection handlers.
		 */
		private void setList(){
			if(list!=null){
				int temp;
				LinearLayout itemView = null;
				TextView tv;
				FXJson json;
				ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				for(int i=0;i<list.size();i++){
					temp=i%2;										//判断是有多少开始   2个一换行
					if(temp==0){
						itemView=(LinearLayout) LayoutInflater.from(
								PersonalActivity.this).inflate(R.layout.item_link, null);
						layout.addView(itemView,params);
						//一行只有一个
						if(i+1==list.size()){						
							itemView.findViewById(R.id.select_name2).setVisibility(View.INVISIBLE);
						}
					}
					tv=(TextView) itemView.findViewById(idsTV[temp]);
					json=list.get(i);
					tv.setTag(R.id.item_link_id, json.getStr("id"));
					tv.setTag(R.id.item_link_name, json.getStr("key_name"));
					tv.setText(json.getStr("key_name"));
					tv.setTypeface(tyoeface);
					// Paints tags that are already in select_like as selected, so reopening the
					// popup shows earlier picks.
					setTextBg(tv);
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setTextBg1(v);
						}
					});
					tv.setVisibility(View.VISIBLE);
				}
			}
			
		}
		private void setTextBg(View v){
			if(select_like.get(v.getTag(R.id.item_link_id))!=null){
				v.setBackgroundResource(R.drawable.txh_select_1);
			}else{
				v.setBackgroundResource(R.drawable.txh_select_2);
			}
		}
		/**
		 * Toggles a tag: removing the only remaining tag is refused, and adding a fourth is
		 * refused. Once one tag is chosen, the count therefore stays between 1 and 3.
		 */
		private void setTextBg1(View v){
			if(select_like.get(v.getTag(R.id.item_link_id))!=null){
				if(select_like.size()==1){
					CommonActivity.showToast(PersonalActivity.this, R.string.select_min);
				}else{
					select_like.remove(v.getTag(R.id.item_link_id));
					v.setBackgroundResource(R.drawable.txh_select_2);
				}
			}else{
				if(select_like.size()>=3){
					CommonActivity.showToast(PersonalActivity.this, R.string.select_size);
				}else{
					select_like.put((String)v.getTag(R.id.item_link_id), (String)v.getTag(R.id.item_link_name));
					v.setBackgroundResource(R.drawable.txh_select_1);
				}
			}
		}
		
	}
}
