/*
 * Runs the user-center screen of a fragment. It labels views with text passed through
 * BasicToEnlarge and the UKIJTuT asset font, and shows either the login panels or the logged-in
 * panels depending on InterfaceUtils.getUserInfo(). Taps on entries open other activities. Once
 * the activity is created, stored credentials are logged out on a worker thread and then logged
 * back in, and Handlers bring each success back to the main thread. Separately, the device id is
 * posted to a recommend endpoint, and a response of "1" hides the recommend entry.
 */
package com.valsarex.kanku.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.Game_stasic;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.AlterUserInfoActivity;
import com.valsarex.kanku.CollectActivity;
import com.valsarex.kanku.FindByPhoneActivity;
import com.valsarex.kanku.GameActivity;
import com.valsarex.kanku.Input_PhoneNumber;
import com.valsarex.kanku.LeaveActivity;
import com.valsarex.kanku.LoginActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.RegisterPhoneActivity;
import com.valsarex.kanku.SendMsmAndEWMActivity;
import com.valsarex.kanku.SendMsmAndPayActivity;
import com.valsarex.kanku.SetActivity;
import com.valsarex.kanku.VoteMyVideoActivity;
import com.valsarex.kanku.WatchHistoryActivity;
import com.valsarex.kanku.database.SystemSetDBHelper;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserCenterFragment extends Fragment {

    /**
     * Receives successful auto-login results. It is created in initHandler, so it stays null until
     * onActivityCreated runs. Its message carries userName and password, which it writes back to
     * the store after refreshing the view.
     */
    Handler autoHandler;// 自动登录

    /**
     * Receives a successful logout. It refreshes the view and starts autoLogin with the
     * credentials carried in the message bundle, because the stored copies were deleted before the
     * message was sent.
     */
    Handler autoLogoutHandler;// 自动注销

    /**
     * Key-value store holding "userName" and "password". It is assigned at the end of
     * onCreateView, which runs before onActivityCreated reads it in autoLogOut.
     */
    SystemSetDBHelper dBHelper;

    /**
     * The host comes from a system property and falls back to the default given in the call when
     * the property is unset.
     */
    private String URL_Tuijian = "http://" + System.getProperty("kork.host.203.0.113.10", "203.0.113.10") + "/korkApiTest/Tuijian-find";
    private String imei;

    private TextView loginText;
    private View rootView;

    /**
     * Mirrors whether InterfaceUtils held user info at the last initView. The history and collect
     * entries, and both auto flows, depend on it.
     */
    private boolean isLogin = false;
    /**
     * Stays true until onActivityCreated finishes. setUserVisibleHint can be called before
     * onCreateView, when rootView and loginText are still null, so initView must be skipped then.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.user_center, container, false);
        // Listeners are attached to the freshly inflated view before any label text is set.
        this.initClickListener(rootView);
        loginText = (TextView) rootView.findViewById(R.id.user_center_login_text);

        // Each label takes its string resource, passes it through BasicToEnlarge().ToEnlarge(),
        // then applies the UKIJTuT font, which is loaded from assets again for every view.
        loginText.setText(new BasicToEnlarge(getResources().getString(R.string.usercenter_login)).ToEnlarge());
        loginText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Fonts/UKIJTuT.ttf"));


        TextView leave = (TextView) rootView.findViewById(R.id.textView2);
        leave.setText(new BasicToEnlarge(getResources().getString(R.string.usercenter_leave)).ToEnlarge());
        leave.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Fonts/UKIJTuT.ttf"));

        TextView textView3 = (TextView) rootView.findViewById(R.id.textView3);
        textView3.setText(new BasicToEnlarge(getResources().getString(R.string.usercenter_history)).ToEnlarge());
        textView3.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Fonts/UKIJTuT.ttf"));

        TextView textView4 = (TextView) rootView.findViewById(R.id.textView4);
        textView4.setText(new BasicToEnlarge(getResources().getString(R.string.usercenter_collect)).ToEnlarge());
        textView4.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Fonts/UKIJTuT.ttf"));

        TextView textView6 = (TextView) rootView.findViewById(R.id.textView6);
        textView6.setText(new BasicToEnlarge(getResources().getString(R.string.usercenter_set)).ToEnlarge());
        textView6.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Fonts/UKIJTuT.ttf"));


        TextView toSendSMSPayButton = (TextView) rootView.findViewById(R.id.toSendSMSPayButton);
        toSendSMSPayButton.setText(new BasicToEnlarge(getResources().getString(R.string.buy_flow_massage)).ToEnlarge());
        toSendSMSPayButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Fonts/UKIJTuT.ttf"));

        // The helper does the same labelling from either a literal string or a resource id.
        CommonActivity.setTextViewUKIJTuT(getActivity(), rootView, R.id.toSendSMSEWMButton, "دوستۇمغا تەۋسىيە");

        CommonActivity.setTextViewUKIJTuT(getActivity(), rootView, R.id.toUploadButton, R.string.vote_upload_button);

        CommonActivity.setTextViewUKIJTuT(getActivity(), rootView, R.id.forgetPasswordTextView, R.string.login_forget_pwd);
        CommonActivity.setTextViewUKIJTuT(getActivity(), rootView, R.id.center_login_layout, R.string.login_login);
        CommonActivity.setTextViewUKIJTuT(getActivity(), rootView, R.id.register_button, R.string.login_register);
        CommonActivity.setTextViewUKIJTuT(getActivity(), rootView, R.id.textView22, R.string.korkGame);
        CommonActivity.setTextViewUKIJTuT(getActivity(), rootView, R.id.textView7, R.string.recommend);


        // Uses the id with an empty second argument. It is sent at once on a background thread,
        // and the result can hide the recommend entry.
        imei = Input_PhoneNumber.getImei(getActivity(), "");
        http_post_T(URL_Tuijian,imei);

        // initView needs rootView and loginText, which are both set above; the store helper is
        // fetched afterwards.
        this.initView();
        dBHelper = SystemSetDBHelper.getHelper(getActivity());
        return rootView;
    }

    /**
     * Switches between two panel states. The display name is nickName, falling back to userName
     * when nickName is blank; optString returns "" for a missing key, so the blank check also
     * covers an absent nickName.
     */
    private void initView() {
        // Reset first so that a logout since the last call is reflected in the history and collect
        // checks.
        isLogin = false;

        if (InterfaceUtils.getUserInfo() != null) {
            //如果登录
            JSONObject object = InterfaceUtils.getUserInfo();
            String nickName = object.optString("nickName");
            if (StringUtils.isBlank(nickName))
                loginText.setText(object.optString("userName"));
            else
                loginText.setText(nickName);
            rootView.findViewById(R.id.loginPanel).setVisibility(View.GONE);
            rootView.findViewById(R.id.loginOutPanel).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.loginNotOk).setVisibility(View.GONE);
            rootView.findViewById(R.id.loginOk).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.forgetPasswordTextView).setVisibility(View.INVISIBLE);

            isLogin = true;
        } else {
            rootView.findViewById(R.id.loginNotOk).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.loginOk).setVisibility(View.GONE);

            rootView.findViewById(R.id.loginPanel).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.loginOutPanel).setVisibility(View.GONE);
            rootView.findViewById(R.id.forgetPasswordTextView).setVisibility(View.VISIBLE);
            // Restores the login prompt from the raw string resource, replacing any user name
            // shown earlier.
            loginText.setText(rootView.getResources().getText(R.string.usercenter_login));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the panels whenever the page's visibility changes, but only once the first
        // load has finished.
        if (!firstLoad) {
            this.initView();
        }

    }

    @Override
    public void onResume() {
        // Refreshes before super, so state changed in the login or profile activities shows when
        // the user returns.
        this.initView();
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The handlers must exist before autoLogOut, because its worker thread posts to
        // autoLogoutHandler.
        this.initHandler();
        autoLogOut();
        super.onActivityCreated(savedInstanceState);
        // From here on, visibility changes refresh the view.
        firstLoad = false;
    }

    /**
     * Acts only when no user is loaded and both stored credentials are non-blank. The sequence is:
     * the logout call runs on a worker thread; on success the stored credentials are deleted and
     * the user info cleared; then the credentials are posted to autoLogoutHandler, which re-logs
     * them in. On failure or IOException nothing more happens and the stored credentials are kept.
     */
    private void autoLogOut(){
        if(!isLogin){
            // Read on the calling thread before the worker starts, and declared final so the
            // Runnable can capture them for the message.
            final String userName = dBHelper.get("userName");
            final String password = dBHelper.get("password");
            if(StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(password)){
                // 注销用户
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The endpoint is domain_url followed by interface_url; the second
                            // argument is passed as null.
                            boolean issuccess = InterfaceUtils.loginOut(
                                    getString(R.string.domain_url)
                                            + getString(R.string.interface_url), null);
                            if (issuccess) {
                                // The helper is fetched again from getActivity() on the worker
                                // thread, rather than using the dBHelper field.
                                SystemSetDBHelper dbHelper = SystemSetDBHelper.getHelper(getActivity());
                                dbHelper.del("userName");
                                dbHelper.del("password");
                                InterfaceUtils.clearUerInfo();
                                // The "servlet" flag set to true is what the handler checks before
                                // acting.
                                Message msg = autoLogoutHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putBoolean("servlet", true);
                                b.putString("userName", userName);
                                b.putString("password", password);
                                msg.setData(b);
                                autoLogoutHandler.sendMessage(msg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Guards again on isLogin and non-blank credentials. The login call also receives autoHandler.
     * A message is posted only when the response code is neither 314 nor 313 and isSuccess holds.
     * For example, a code of 313 posts nothing, so the page stays logged out and the credentials
     * are not re-stored.
     */
    private void autoLogin(final String userName,final String password){
        if(!isLogin && StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(password)){
            new Thread(new Runnable(){

                @Override
                public void run() {
                    JSONObject object;
                    try {
                        object = InterfaceUtils.userLogin(
                                getString(R.string.domain_url)
                                        + getString(R.string.interface_url), autoHandler, userName, password);
                        // getCode is evaluated twice on the same response object.
                        if (InterfaceUtils.getCode(object) != 314
                                && InterfaceUtils.getCode(object) != 313) {
                            boolean issuccess = InterfaceUtils.isSuccess(object);
                            if (issuccess) {
                                // 登陆成功
                                Message msg = autoHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putBoolean("servlet", true);
                                b.putString("userName", userName);
                                b.putString("password", password);
                                msg.setData(b);
                                autoHandler.sendMessage(msg);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    /**
     * Every entry opens an activity through pushActivity. History and collect check the isLogin
     * field, whereas vote upload asks InterfaceUtils directly, so it sees the login state even if
     * initView has not run since that state changed.
     */
    private void initClickListener(View rootView) {
        // 注册
        rootView.findViewById(R.id.register_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pushActivity(RegisterPhoneActivity.class);
            }
        });
        // 忘记密码
        rootView.findViewById(R.id.forgetPasswordTextView).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pushActivity(FindByPhoneActivity.class);

            }
        });
        // 登陆
        rootView.findViewById(R.id.center_login_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pushActivity(LoginActivity.class);

            }
        });
        // 用户信息
        rootView.findViewById(R.id.user_center_login_text).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                pushActivity(AlterUserInfoActivity.class);

            }
        });
        // 留言
        rootView.findViewById(R.id.center_leave_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pushActivity(LeaveActivity.class);

            }
        });
        //历史
        rootView.findViewById(R.id.center_history_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When not logged in, a fixed inline toast text is shown instead of opening the
                // history.
                if (isLogin) {
                    pushActivity(WatchHistoryActivity.class);
                } else {
                    CommonActivity.showToast(getActivity(), "\u0633\u0649\u0632 \u062a\u06d0\u062e\u0649 \u0643\u0649\u0631\u0645\u0649\u062f\u0649\u06ad\u0649\u0632 \u060c\u0643\u0649\u0631\u06af\u06d5\u0646\u062f\u0649\u0646 \u0643\u0649\u064a\u0649\u0646 \u0643\u06c6\u0631\u06c8\u0634 \u062e\u0627\u062a\u0649\u0631\u0649\u0633\u0649\u0646\u0649 \u0643\u06c6\u0631\u06d5\u0644\u06d5\u064a\u0633\u0649\u0632");
                }

            }
        });
        //收藏
        rootView.findViewById(R.id.center_collect_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin) {
                    pushActivity(CollectActivity.class);
                } else {
                    CommonActivity.showToast(getActivity(), getActivity().getString(R.string.collect_no_login));
                }

            }
        });
        //游戏
        rootView.findViewById(R.id.center_game_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new Game_stasic is created and executed on every tap, and then GameActivity is
                // opened.
                Game_stasic game_stasic = new Game_stasic();
                game_stasic.execute();


                pushActivity(GameActivity.class);
            }
        });
        //设置
        rootView.findViewById(R.id.center_set_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                pushActivity(SetActivity.class);

            }
        });
        rootView.findViewById(R.id.sendMsnAndEWM).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                pushActivity(SendMsmAndEWMActivity.class);


            }
        });
        // 发送手机流量
        rootView.findViewById(R.id.sendMsnAndPay).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                pushActivity(SendMsmAndPayActivity.class);


            }
        });
        // 投票上传
        rootView.findViewById(R.id.toVoteUpload).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // Checks the live user info, not isLogin; the toast uses the same resource as the
                // collect entry.
                if (InterfaceUtils.getUserInfo() != null)
                    pushActivity(VoteMyVideoActivity.class);
                else
                    CommonActivity.showToast(getActivity(), R.string.collect_no_login);
            }
        });

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        // Build.VERSION.SDK is a string and is parsed to an int. setOverScrollMode exists from
        // GINGERBREAD (API 9) onward, so older devices skip the call.
        int v = Integer.parseInt(Build.VERSION.SDK);
        if (v >= Build.VERSION_CODES.GINGERBREAD) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // This entry may later be hidden by the http_post_T response.
        rootView.findViewById(R.id.center_recommend_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pushActivity(Input_PhoneNumber.class);
            }
        });

    }

    /**
     * Both handlers are built with no Looper argument on the thread running onActivityCreated,
     * which is the main thread. That lets handleMessage touch views through initView.
     */
    private void initHandler(){
        autoHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle b = msg.getData();

                boolean servlet = b.getBoolean("servlet");
                if (servlet) {
                    // 判断昵称/用户名是否为空
                    UserCenterFragment.this.initView();
                    // After a successful login, the credentials carried in the message are written
                    // back, because the logout step had deleted them.
                    SystemSetDBHelper setDBHelper = SystemSetDBHelper
                            .getHelper(UserCenterFragment.this.getActivity());
                    setDBHelper.put("userName", b.getString("userName"));
                    setDBHelper.put("password", b.getString("password"));
                }
            }
        };

        autoLogoutHandler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle b = msg.getData();

                boolean servlet = b.getBoolean("servlet");
                if (servlet) {
                    // 判断昵称/用户名是否为空
                    UserCenterFragment.this.initView();
                    // Taken from the bundle because the stored copies were deleted just before
                    // this message was sent.
                    String userName = b.getString("userName");
                    String password = b.getString("password");

                    autoLogin(userName, password);
                }
            }
        };
    }

    /**
     * Starts the given activity with an explicit Intent that carries no extras or flags.
     */
    public void pushActivity(Class to) {
        Intent requestIntent = new Intent();
        requestIntent.setClass(getActivity(), to);
        startActivity(requestIntent);
    }

    /**
     * Does nothing for a null handler. Otherwise it sends a message holding only the "servlet"
     * flag, with no userName or password.
     */
    protected void sendMessage(Handler handler, boolean bl) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("servlet", bl);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }


    /**
     * Created at field initialization; it is used only to post the hide action from the network
     * thread onto this handler's thread.
     */
    Handler handler_tuijian = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Sends a form POST of sbid=imei, UTF-8 encoded, on a new thread. On HTTP 200 the body is read
     * as a string. Exactly "1" posts a task that hides the recommend layout; any other body, a
     * non-200 status or an exception leaves it visible and is only logged.
     */
    public void http_post_T(final String url, final String  imei){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UrlEncodedFormEntity entity = null;
                DefaultHttpClient client = new DefaultHttpClient();
                List<NameValuePair> list = new ArrayList<NameValuePair>();

                list.add(new BasicNameValuePair("sbid", imei));
                try {
                    // If encoding fails, entity stays null and the request is still sent.
                    entity = new UrlEncodedFormEntity(list, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(entity);
                try {
                    Log.i("info", "-->http子线程启动");
                    HttpResponse httpResponse = client.execute(httpPost);
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String Result = EntityUtils.toString(httpResponse.getEntity());
                        //返回 1 时隐藏推荐入口
                        if("1".equals(Result)){
                            handler_tuijian.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Any exception from the lookup is printed here instead of
                                        // reaching the handler's looper.
                                        rootView.findViewById(R.id.center_recommend_layout).setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else{
                        Log.i("info", "-->http返回json字段错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("info", "-->http子线程启动失败");
                } finally {
                    // Runs on every path, including after exceptions, releasing this client's
                    // connections.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
