/*
 * Animates a title tile from a caller-given rectangle to the parent's top-right corner, loads live
 * channels for a category, and shows them on a rotating disk centered on this view's left edge;
 * tapping the tile reverses this. prepare must run first to record the start rectangle, image,
 * text, color and category, and start relies on it. When start's animation ends it calls
 * requestChannelInfo, whose success fills the Adapter and calls showDiskView. recovery, run by
 * tapping the tile, animates it back, hides the disk through dismissView and reports to the
 * back-complete listener. isMoving blocks overlapping title animations, and requestSeq makes
 * responses from before a recovery be dropped.
 */
package com.dalnorix.kork.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.entity.N39A1GetChannelListByMediaAssetsID;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.request.CacheRequestAdapter;
import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.util.UIUtils;

public class LiveChannelView extends FrameLayout {

    /**
     * These are static defaults, and initView overwrites them from the display height. Each new
     * instance therefore resets the values shared by all instances.
     */
    private static int DISK_DIAMETER = UIUtils.dip2px(App.instance, 480);
    private static int CENTER_DIAMETER = UIUtils.dip2px(App.instance, 200);
    /**
     * The tile is square, using the smaller of the AutoUtils percent height and width sizes for
     * 360.
     */
    private static int TITLE_DIAMETER = Math.min(AutoUtils.getPercentHeightSize(360), AutoUtils.getPercentWidthSize(360));
    private static final long DURATION = 350;

    private RotaDiskView rotaDiskView;
    private ImageView diskCenterView;
    private RoundAnimatorView titleView;
    private Adapter adapter;
    /**
     * originalRect is set in prepare and is where the tile starts and returns to; targetRect is
     * computed in start.
     */
    private Rect originalRect;
    private Rect targetRect;
    /**
     * True from the start to the end of either title animation; while set, start, recovery and
     * tile taps do nothing.
     */
    private boolean isMoving;
    /**
     * recovery increments this; each request copies it and its callbacks act only if it has not
     * changed since.
     */
    private int requestSeq;
    private LoadStatusView loadStatus;
    private String categoryId;
    private TextView noDataView;
    private setOnBackCompleteListener onBackCompleteListener;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is bounds-checked before reading the item. The player is then opened as
            // LIVE with the fixed "TimeShift_uya" id, the channel id and its category.
            if (position >= 0 && position <= adapter.getCount() - 1) {
                N39A1GetChannelListByMediaAssetsID.Response.Item item = adapter.getItem(position);
                PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.LIVE, item.id, "TimeShift_uya", item.arg_list.category);
                builder.setVideoName(item.name);
                PlayerActivity.forward(getContext(), builder.create());
            }
        }
    };

    public LiveChannelView(Context context) {
        super(context);
        initView(context);
    }

    public LiveChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        //根据屏幕尺寸自适应调整
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // The disk is 80% of the display height and its center mark is 45% of that. For example, a
        // height of 1080 gives 864 and 388 (388.8 truncated).
        DISK_DIAMETER = (int) (height * 0.8);
        CENTER_DIAMETER = (int) (DISK_DIAMETER * 0.45);

        targetRect = new Rect();
        originalRect = new Rect();

        //轮盘
        adapter = new Adapter();
        rotaDiskView = new RotaDiskView(context);
        rotaDiskView.setAdapter(adapter);
        rotaDiskView.setOnItemClickListener(onItemClickListener);
        // addView(child, 0, 0) gives the child zero width and height. Real sizes come later from
        // showDiskView, and children added later are drawn above earlier ones.
        addView(rotaDiskView, 0, 0);
        rotaDiskView.setVisibility(INVISIBLE);

        //顶部按钮
        titleView = new RoundAnimatorView(context);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMoving)
                    recovery();
            }
        });
        addView(titleView, 0, 0);


        //轮盘中间标识
        diskCenterView = new ImageView(context);
        diskCenterView.setImageResource(R.mipmap.ic_disk_center);
        diskCenterView.setVisibility(INVISIBLE);
        addView(diskCenterView, 0, 0);

        //loading
        loadStatus = new LoadStatusView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(loadStatus, lp);
        loadStatus.dismiss();

        noDataView = new UygurTextView(context);
        Drawable drawable;
        int version = Build.VERSION.SDK_INT;
        // The theme-aware getDrawable overload exists only from API 21, so older versions use the
        // deprecated one.
        if (version >= 21) {
            drawable = getResources().getDrawable(R.drawable.ic_no_data, context.getTheme());
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_no_data);
        }
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to the
            // intrinsic size first or nothing would show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        noDataView.setCompoundDrawables(null, drawable, null, null);
        noDataView.setTextAppearance(context, R.style.txt_normal_dark);
        noDataView.setText(R.string.tips_error_no_channel);
        LayoutParams nodataLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nodataLP.gravity = Gravity.CENTER;
        addView(noDataView, nodataLP);
        noDataView.setVisibility(GONE);
    }


    private void recovery() {
        if (isMoving) {
            return;
        }
        // Bumping the sequence makes any in-flight or delayed channel callback see a mismatch and
        // skip its UI changes.
        requestSeq++;
        noDataView.setVisibility(GONE);
        loadStatus.dismiss();
        // Only end values are given, so the animator runs from the tile's current bounds back to
        // originalRect.
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", originalRect.left);
        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", originalRect.top);
        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", originalRect.right);
        PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom", originalRect.bottom);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(titleView, pvhLeft, pvhTop, pvhRight, pvhBottom);
        objectAnimator.setDuration(DURATION);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The alpha is play time over DURATION, so the tile fades in as it returns, the
                // reverse of the fade-out in start.
                float fractionAnim = (animation.getCurrentPlayTime() * 1.0f) / DURATION;
                titleView.setAlpha(fractionAnim);
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isMoving = true;
                // The disk and center mark are hidden at the same time the tile starts moving
                // back.
                dismissView();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isMoving = false;
                // Animating left, top, right and bottom moves the tile only until the next layout
                // pass. Copying the final rectangle into the layout params keeps it in place
                // afterwards.
                LayoutParams params = (LayoutParams) titleView.getLayoutParams();
                params.width = originalRect.width();
                params.height = originalRect.height();
                params.leftMargin = originalRect.left;
                params.topMargin = originalRect.top;
                params.rightMargin = originalRect.right;
                titleView.setLayoutParams(params);
                if (null != onBackCompleteListener) {
                    onBackCompleteListener.onBackComplete();
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * 准备动画需要的一些数据
     *
     * @param location 起始位置
     * @param color    初始背景色
     */
    public void prepare(Rect location, int color, String url, String title, String category) {
        // The color argument is a color resource id and is resolved through getColor.
        originalRect.set(location);
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        lp.width = originalRect.width();
        lp.height = originalRect.height();
        lp.leftMargin = originalRect.left;
        lp.topMargin = originalRect.top;
        titleView.setLayoutParams(lp);
        titleView.setImageUrl(url);
        titleView.setText(title);
        titleView.setBackgroundColor(getContext().getResources().getColor(color));
        this.categoryId = category;
    }

    protected void requestChannelInfo(final String mediaAssetsId, final String categoryId) {
        N39A1GetChannelListByMediaAssetsID request = new N39A1GetChannelListByMediaAssetsID(mediaAssetsId, categoryId);
        // The sequence is captured now so callbacks can tell whether a recovery happened after
        // this request.
        final int seq = requestSeq;
        request.setOnRequestAdapter(new CacheRequestAdapter<N39A1GetChannelListByMediaAssetsID.Response>() {
            @Override
            public void onDeliverSuccess(N39A1GetChannelListByMediaAssetsID.Response response, boolean fromCache) {
                // A delivery is used only if no recovery happened since the request and the center
                // mark is not yet visible. Once the disk is shown, later deliveries, such as a
                // network result after a cached one, are ignored.
                if (seq == requestSeq && diskCenterView.getVisibility() != VISIBLE) {
                    loadStatus.dismiss();
                    // A null or empty list shows the no-data view after 500 ms, but only if still
                    // no recovery has happened by then.
                    if (response.l != null && response.l.il != null && response.l.il.size() > 0) {
                        fillRotaDiskUI(response);
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (seq == requestSeq) {
                                    noDataView.setVisibility(VISIBLE);
                                }
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onDeliverError(Exception e, boolean fromCache) {
                // Errors from the cache are ignored. A network error shows the error view after
                // 500 ms with a retry that shows progress and repeats the same request, capturing
                // the sequence current at retry time.
                if (!fromCache) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadStatus.showError(R.string.tips_network_err, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadStatus.showProgress();
                                    requestChannelInfo(mediaAssetsId, categoryId);
                                }
                            });
                        }
                    }, 500);
                }
            }
        });
        APIManager.getInstance().execute(request);
    }

    private void fillRotaDiskUI(N39A1GetChannelListByMediaAssetsID.Response response) {
        // The disk's items are fully replaced before it is shown, so no channels from an earlier
        // category remain.
        adapter.removeAll();
        adapter.addAll(response.l.il);
        adapter.notifyDataSetChanged();
        showDiskView();
    }

    public void start() {
        if (isMoving) {
            return;
        }
        // This needs an attached parent, whose width places the tile against the right edge.
        ViewGroup vg = (ViewGroup) getParent();

        int padding = UIUtils.dip2px(getContext(), 12);
        // The target is a square of TITLE_DIAMETER inset by 12 dp from the parent's right edge and
        // this view's top. For example, width 1920, diameter 300 and padding 18 give left 1602 and
        // right 1902.
        targetRect.set(vg.getWidth() - TITLE_DIAMETER - padding, getTop() + padding, vg.getWidth() - padding, getTop() + TITLE_DIAMETER + padding);

        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", originalRect.left, targetRect.left);
        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", originalRect.top, targetRect.top);
        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", originalRect.right, targetRect.right);
        PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom", originalRect.bottom, targetRect.bottom);

        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(titleView, pvhLeft, pvhTop, pvhRight, pvhBottom);
        objectAnimator.setDuration(DURATION);

        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionAnim = (animation.getCurrentPlayTime() * 1.0f) / DURATION;
                // The alpha falls from 1 toward 0, so the tile fades out while it moves to the
                // corner.
                titleView.setAlpha(1 - fractionAnim);
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isMoving = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isMoving = false;
                LayoutParams params = (LayoutParams) titleView.getLayoutParams();
                params.width = targetRect.width();
                params.height = targetRect.height();
                params.leftMargin = targetRect.left;
                params.topMargin = targetRect.top;
                titleView.setLayoutParams(params);
                // The channel request starts only once the tile has arrived, using the category
                // saved by prepare.
                requestChannelInfo("TimeShift_uya", categoryId);
            }
        });
        objectAnimator.start();
    }

    private void showDiskView() {
        LayoutParams lp = (LayoutParams) rotaDiskView.getLayoutParams();
        lp.width = DISK_DIAMETER;
        lp.height = DISK_DIAMETER;
        // A negative left margin of half the diameter puts the disk's center on this view's left
        // edge, and the top margin centers it vertically in the parent. For example, parent height
        // 1080 and disk 864 give topMargin 540 - 432 = 108.
        lp.leftMargin = -DISK_DIAMETER / 2;
        lp.topMargin = ((ViewGroup) getParent()).getHeight() / 2 - DISK_DIAMETER / 2;
        // The disk is told its final size before the new layout params are applied.
        rotaDiskView.prepare(lp.width, lp.height);
        rotaDiskView.setLayoutParams(lp);

        LayoutParams lp2 = (LayoutParams) diskCenterView.getLayoutParams();
        lp2.width = CENTER_DIAMETER;
        lp2.height = CENTER_DIAMETER;
        lp2.leftMargin = -CENTER_DIAMETER / 2;
        lp2.topMargin = ((ViewGroup) getParent()).getHeight() / 2 - CENTER_DIAMETER / 2;
        diskCenterView.setLayoutParams(lp2);

        // Any shrink animation still running from dismissView is cancelled before the disk is
        // shown again.
        rotaDiskView.clearAnimation();

        // The center mark slides in from one center diameter to the left. When it finishes, the
        // disk becomes visible and scales from 0 to full size about its middle in half the
        // duration.
        TranslateAnimation animation = new TranslateAnimation(-CENTER_DIAMETER, 1f, 0, 0);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //轮盘放大
                rotaDiskView.setVisibility(VISIBLE);
                ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(DURATION / 2);
                rotaDiskView.startAnimation(scaleAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //中心
        diskCenterView.setVisibility(VISIBLE);
        diskCenterView.startAnimation(animation);
    }

    private void dismissView() {
        //轮盘缩小
        if (rotaDiskView.getVisibility() == VISIBLE) {
            // The disk shrinks toward a point 20% across its width and halfway down. Visibility is
            // set right after the start, and the ViewGroup keeps drawing an animating child, so
            // the shrink still plays before it stays hidden.
            ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(DURATION / 2);
            rotaDiskView.startAnimation(scaleAnim);
            rotaDiskView.setVisibility(INVISIBLE);
        }
        //中心
        if (diskCenterView.getVisibility() == VISIBLE) {
            // The center mark slides back left and is then hidden, which lets a later channel
            // response be accepted again.
            TranslateAnimation animation = new TranslateAnimation(1f, -CENTER_DIAMETER, 0, 0);
            animation.setDuration(DURATION);
            diskCenterView.startAnimation(animation);
            diskCenterView.setVisibility(INVISIBLE);
        }
    }


    /**
     * 轮盘adapter
     */
    private class Adapter extends SimpleArrayAdapter<N39A1GetChannelListByMediaAssetsID.Response.Item> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getView never inflates; it relies on convertView being a non-null
            // RoundNetworkImageView, which it casts and fills with the channel image on white.
            convertView.setContentDescription("homelive_channel_" + position);
            if (position >= 0 && position <= getCount() - 1) {
                N39A1GetChannelListByMediaAssetsID.Response.Item item = getItem(position);
                RoundNetworkImageView imageView = (RoundNetworkImageView) convertView;
                imageView.setImageUrl(item.img_small);
                imageView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }
    }


    /**
     * The listener runs once recovery's return animation has ended and the tile's layout params
     * are restored.
     */
    public void setOnBackCompleteListener(setOnBackCompleteListener onBackCompleteListener) {
        this.onBackCompleteListener = onBackCompleteListener;
    }


    public interface setOnBackCompleteListener {
        void onBackComplete();
    }
}
