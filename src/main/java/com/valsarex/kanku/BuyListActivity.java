/*
 * Shows the signed-in user's subscriptions and plays one when it is tapped. Loading is a chain of
 * two background requests, and each hands off to a main-thread Handler. initView fetches the order
 * records into orderList, and orderHandler then calls initVideoList to fetch details for their
 * content IDs into videoInfoList. videoInfoHandler calls combineData, which merges the two lists
 * into buyList for the adapter to show. Tapping a row calls getPlayVideoDetail, whose worker
 * stores the play info in jPlayInfo before subHandler reads it to start VideoPlayingActivity.
 */
package com.valsarex.kanku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.common.JSONUtils;
import com.valsarex.common.ProcessUtils;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.adapter.BuyListAdapter;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyListActivity extends CommonActivity<BuyListActivity> {

    Context thisActivity;
    /**
     * Raw subscription records from the server, keyed by "contentID"; combineData enriches them in
     * place and moves matching ones into buyList.
     */
    List<Map> orderList = new ArrayList();
    /**
     * Rows that back the adapter. The adapter is built over this same list, so combineData only
     * has to append and then call notifyDataSetChanged.
     */
    List<Map> buyList = new ArrayList();
    /**
     * Detail records keyed by "contentId" (lower-case d), matched against orderList in
     * combineData.
     */
    List<Map> videoInfoList = new ArrayList();
    Handler buyHandler;
    Handler orderHandler;
    Handler videoInfoHandler;
    Handler subHandler;
    BuyListAdapter adapter;
    /**
     * Play info of the last tapped item. It is written on a worker thread in getPlayVideoDetail
     * before the message is sent, so subHandler sees it when it builds the intent.
     */
    JSONObject jPlayInfo;
    private ListView buyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_list_activity);
        thisActivity = this;

        TextView headTitle = (TextView) findViewById(R.id.head_title);
        BasicToEnlarge bc = new BasicToEnlarge(getRes(R.string.subscription_title));
        headTitle.setText(bc.ToEnlarge());
        headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        buyListView = (ListView) findViewById(R.id.buy_list);
        buyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads "contentId" with a lower-case d: merged rows carry that key because
                // combineData copies the detail record's keys into the order map.
                Map data = buyList.get(position);
                if (data != null && data.containsKey("contentId")) {
                    getPlayVideoDetail(data.get("contentId").toString());
                }
            }
        });
        // The handlers must exist before initView runs, because its worker posts to orderHandler
        // and its adapter is given buyHandler.
        initHandler();
        initView();
        initClickListener();
    }

    private void initHandler() {
        // Each Handler is created here on the main thread, so its handleMessage runs there and may
        // touch views; the workers only post a Bundle whose "servlet" flag tells whether the step
        // succeeded.
        buyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgressDialog();
                boolean result = msg.getData().getBoolean("servlet");
                if (result) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        orderHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgressDialog();
                boolean result = msg.getData().getBoolean("servlet");
                // Moves on to the detail request only when the order request succeeded and
                // returned at least one record; otherwise the loading chain stops here.
                if (result && orderList.size() > 0) {
                    initVideoList();
                }
            }
        };
        videoInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Unlike the other handlers, this one closes no dialog, because initVideoList runs
                // its request on a plain thread.
                boolean result = msg.getData().getBoolean("servlet");
                if (result) {
                    combineData();
                }
            }
        };
        subHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ProcessUtils.closeProgressDialog();
                Bundle b = msg.getData();
                boolean result = b.getBoolean("servlet");
                if (result) {
                    String playUrl = b.getString("playUrl");
                    String objectId = b.getString("objectId");
                    // A blank URL, as when the play info lists no videos, leaves the user on this
                    // screen and starts no player.
                    if (StringUtils.isNotBlank(playUrl)) {
                        // The play URL goes in as the intent data, and the title, the full play
                        // info as a JSON string and the tapped ID go in as extras.
                        Intent intent = new Intent(thisActivity, VideoPlayingActivity.class);
                        intent.setData(Uri.parse(playUrl));
                        intent.putExtra("resourceName", jPlayInfo.optString("title"));
                        intent.putExtra("jPlayInfo", jPlayInfo.toString());
                        intent.putExtra("objectId", objectId);
                        thisActivity.startActivity(intent);
                    }
                }
            }
        };
    }

    public void initView() {
        adapter = new BuyListAdapter(this, true, buyList);
        buyListView.setAdapter(adapter);
        adapter.setHandler(buyHandler);

        // The worker adds to orderList before posting to orderHandler, so the handler sees the
        // full list when it checks its size.
        ProcessUtils.excute(this, 1, getRes(R.string.sub_wait), new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject userInfo = InterfaceUtils.getUserInfo();
                    if (userInfo != null) {
                        String uid = userInfo.optString("uid");
                        JSONObject responseUser = InterfaceUtils.getUserSubscription(getUrl(R.string.interface_url), uid, null);
                        if (InterfaceUtils.isSuccess(responseUser)) {
                            JSONArray infos = responseUser.optJSONArray("info");
                            List<Map> data = JSONUtils.getlistForJson(infos);
                            orderList.addAll(data);
                            sendMessage(orderHandler, true);
                        } else {
                            showToast("获取失败，请重新登录后重试", true);
                        }
                    } else {
                        showToast(getRes(R.string.sub_get_nologin), true);
                        sendMessage(orderHandler, false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    sendMessage(orderHandler, false);
                }
            }
        }));
    }

    private void initVideoList() {
        // Collects IDs only from orders that carry "contentID"; an order without it is left out of
        // the request and can never match in combineData.
        List<String> contentIdList = new ArrayList<String>();
        for (Map order : orderList) {
            if (order != null && order.containsKey("contentID")) {
                contentIdList.add(order.get("contentID").toString());
            }
        }
        if (contentIdList.size() != 0) {
            // For IDs 12, 34 and 56 this gives "12,34,56", sent as one request for all details.
            final String contentIds = convertListToString(contentIdList);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject userInfo = InterfaceUtils.getUserInfo();
                        if (userInfo != null) {
                            JSONObject responseUser = InterfaceUtils.getManyInformation(getUrl(R.string.interface_url), videoInfoHandler, contentIds);
                            if (InterfaceUtils.isSuccess(responseUser)) {
                                JSONArray infos = responseUser.optJSONArray("info");
                                List<Map> data = JSONUtils.getlistForJson(infos);
                                // Appended before the message is posted, so combineData, running
                                // on the main thread, reads the complete list.
                                videoInfoList.addAll(data);
                                sendMessage(videoInfoHandler, true);
                            } else {
                                sendMessage(videoInfoHandler, false);
                            }
                        } else {
                            showToast(getRes(R.string.sub_get_nologin), true);
                            sendMessage(videoInfoHandler, false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendMessage(videoInfoHandler, false);
                    }
                }
            }).start();

        }
    }

    /**
     * Joins each order with every detail record whose "contentId" equals the order's "contentID".
     * putAll adds the detail keys to the order map and overwrites equal keys. The order is
     * appended once per match, so an order with no match never appears in the list.
     */
    private void combineData() {
        if (orderList.size() > 0) {
            for (Map order : orderList) {
                for (Map videoInfo : videoInfoList) {
                    if (order != null && order.containsKey("contentID") && order.get("contentID").equals(videoInfo.get("contentId"))) {
                        order.putAll(videoInfo);
                        buyList.add(order);
                    }
                }
            }
            // Refreshes once after the whole join rather than once per row.
            adapter.notifyDataSetChanged();
        }
    }

    public void initClickListener() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getPlayVideoDetail(final String objectId) {
        ProcessUtils.excute(this, 1, getRes(R.string.sub_wait), new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = InterfaceUtils.mobilePlayInfo(getUrl(R.string.interface_url), subHandler, objectId);
                    // Only a response whose "msg" is "OK" leads to a message; any other response
                    // sends nothing to subHandler.
                    if (object != null && object.optString("msg").equals("OK")) {
                        jPlayInfo = object.optJSONObject("info");
                        JSONArray jVideos = jPlayInfo.optJSONArray("videos");
                        String playUrl = "";
                        // only the first video is played
                        if (jVideos.length() > 0) {
                            playUrl = jVideos.optJSONObject(0).optString("playUrl");
                        }

                        // The Bundle uses the same "servlet" flag the other handlers read, plus
                        // the URL and ID that subHandler needs to start playback.
                        Message msg = subHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putBoolean("servlet", true);
                        b.putString("playUrl", playUrl);
                        b.putString("objectId", objectId);
                        msg.setData(b);
                        subHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(thisActivity, getRes(R.string.common_net_fail));
                }
            }
        }));
    }

    /**
     * Joins with commas and no spaces; null or empty input gives "", and ["a", "b"] gives "a,b".
     */
    public String convertListToString(List<String> stringList) {
        String result = "";
        if (stringList != null && stringList.size() > 0) {
            for (int i = 0; i < stringList.size(); i++) {
                if (i == 0) {
                    result = result + stringList.get(i);
                } else {
                    result = result + "," + stringList.get(i);
                }
            }
        }
        return result;
    }
}
