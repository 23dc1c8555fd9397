// Replacement for AutoLayout's AutoLayoutActivity: an AppCompatActivity that reads the design size and
// inflates LinearLayout and FrameLayout tags of its layouts as their Auto versions.
package com.zhy.autolayout;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import com.zhy.autolayout.utils.AutoUtils;

public class AutoLayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AutoUtils.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if ("LinearLayout".equals(name)) {
            return new AutoLinearLayout(context, attrs);
        }
        if ("FrameLayout".equals(name)) {
            return new AutoFrameLayout(context, attrs);
        }
        return super.onCreateView(name, context, attrs);
    }
}
