package com.dalnorix.kork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsarex.kanku.R;

/**
 * 关于：应用名称、版本和说明
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.txt_setting_about_kork);
        ((TextView) findViewById(R.id.textView)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.textView2)).setText("V" + getVersionName() + getString(R.string.about_version));
        ((TextView) findViewById(R.id.textView3)).setText(R.string.about_warming);
        ((TextView) findViewById(R.id.textView4)).setText(R.string.about_desc);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private String getVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
