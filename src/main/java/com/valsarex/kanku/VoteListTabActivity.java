/*
 * Hosts the vote tabs: it sets the tab host layout, wires the back button, sets the header title
 * in the custom font, and posts a closeWelcomePic broadcast. initTab is overridden with an empty
 * body, so no tabs are added through tabMap here.
 */
package com.valsarex.kanku;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.valsarex.common.CommonTabHostActivity;

import java.util.LinkedHashMap;

public class VoteListTabActivity extends CommonTabHostActivity<VoteListTabActivity> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_list_tabhost);
        initViewAction();
        initTextView();
        //关闭欢迎页面
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                doBroadcast("closeWelcomePic");
            }
        });
    }

    private void initTextView() {
        //抬头展示
        setTextViewUKIJTuT(R.id.head_title, R.string.vote_title);
    }
    private void initViewAction(){
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initTab(LinkedHashMap<Integer, Class> tabMap) {
    }
}
