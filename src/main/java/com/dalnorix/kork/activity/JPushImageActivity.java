/*
 * Full-screen image view for a URL passed in the intent, with a back button that closes it. An
 * optional website extra makes the image open that site in BusinessActivity; otherwise the image
 * is not clickable. onNewIntent stores the new intent and reruns initView, so a reused instance
 * shows the new image and link.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dalnorix.kork.module.BitmapLoader;
import com.valsarex.kanku.R;

import org.pinwheel.agility.view.AnimatorButton;

public class JPushImageActivity extends BaseActivity {
    /**
     * Intent extra keys: TAG_URL holds the image address, and TAG_WEBSITE holds the optional link
     * opened on tap.
     */
    public static final String TAG_URL = "URL";
    public static final String TAG_WEBSITE = "WEBSITE";
    private AnimatorButton backBtn;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the click handler, read the new intent.
        setIntent(intent);
        initView();
    }

    private void initView() {
        backBtn = (AnimatorButton) findViewById(R.id.btn_back);
        imageView = (ImageView) findViewById(R.id.image);
        if (null != getIntent()) {
            String url = getIntent().getStringExtra(TAG_URL);
            BitmapLoader.getInstance().setBitmap(imageView, url);
            if (!TextUtils.isEmpty(getIntent().getStringExtra(TAG_WEBSITE))) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The website is read at click time from whichever intent is current.
                        String website = getIntent().getStringExtra(TAG_WEBSITE);
                        if (!website.startsWith("http")) {
                            website = "http://" + website;
                        }
                        BusinessActivity.forward(JPushImageActivity.this, website);
                    }
                });
            } else {
                // The listener is cleared so a reused instance does not keep the link from an
                // earlier intent.
                imageView.setOnClickListener(null);
                imageView.setClickable(false);
            }
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
