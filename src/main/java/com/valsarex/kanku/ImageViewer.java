/*
 * Shows the image URLs passed in the intent as a swipeable flow with a dot indicator, starting at
 * the image whose URL matches the "Url" extra.
 */
package com.valsarex.kanku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valsarex.kanku.widget.CircleFlowIndicator;
import com.valsarex.kanku.widget.ViewFlow;

import java.util.Arrays;

public class ImageViewer extends Activity {

	String[] Images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_viewer);

		Intent intent = getIntent();
		Images = intent.getStringArrayExtra("DisplayImages");
		String curl = intent.getStringExtra("Url");

		ImageViewAdapter ia = new ImageViewAdapter(this, Images);

		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(ia);

		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);

		// indexOf compares strings with equals and yields -1 when "Url" is not in the array.
		viewFlow.setSelection(Arrays.asList(Images).indexOf(curl));
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}

}
