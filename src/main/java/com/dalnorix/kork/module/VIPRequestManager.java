/*
 * Issues the VIP-related network requests and reports their outcomes by posting events on the
 * default EventBus instead of returning values. The product-list request fans out into one
 * discount request per product. Both of these and the public-image request share the class TAG, so
 * cancelAllRequest can drop them together, while the untagged auth check is left alone.
 * Subscribers tell failure from an empty answer by the payload: null for errors or bodies with
 * neither products nor result, and an empty list when the server answered with a result code.
 */
package com.dalnorix.kork.module;

import android.util.Log;

import com.dalnorix.kork.entity.N215A5RefreshToken;
import com.dalnorix.kork.entity.N219A12AAAGetProductDiscountList;
import com.dalnorix.kork.entity.N219A5AAAGetBuyProductList;
import com.dalnorix.kork.entity.N36A4GetPublicImage;
import com.dalnorix.kork.entity.N51A7CheckAuthByMedia;
import com.dalnorix.kork.event.CheckAuthEvent;
import com.dalnorix.kork.event.N219A12RequestEvent;
import com.dalnorix.kork.event.N219A5RequestEvent;
import com.dalnorix.kork.event.RefreshTokenEvent;
import com.dalnorix.kork.event.VIPCheckResult;
import com.dalnorix.kork.event.VIPPrivilegeEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.bean.PlayBill;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.request.CacheRequestAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.net.HttpClientAgent;

public class VIPRequestManager {

    public static String TAG = VIPRequestManager.class.getSimpleName();

    public void getProductList(final String productId) {
        getProductList(productId, true);
    }

    /**
     * The flag allows exactly one retry. The recursive call passes false, so a second
     * expired-token reply falls through to posting an empty list instead of looping.
     */
    private void getProductList(final String productId, final boolean retryOnExpiry) {
        // Cancelling first drops pending product, discount and image requests carrying this tag,
        // so discount lookups from an earlier call stop delivering events mixed with the new list.
        cancelAllRequest();
        N219A5AAAGetBuyProductList operation = new N219A5AAAGetBuyProductList(productId);
        operation.setTag(TAG);
        operation.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N219A5AAAGetBuyProductList.Response>() {
            @Override
            public void onDeliverSuccess(N219A5AAAGetBuyProductList.Response obj) {
                if (obj != null && obj.product != null) {
                    // Discount requests are started before the list event is posted, and each
                    // reports back separately through N219A12RequestEvent. An empty product array
                    // posts an empty list and starts no discount request.
                    for (N219A5AAAGetBuyProductList.Product product : obj.product) {
                        getN219A12(product.product_id);
                    }
                    EventBus.getDefault().post(new N219A5RequestEvent(obj.product));
                } else if (obj != null && obj.result != null) {
                    // 300100: token expired, log out and retry
                    if (obj.result.state == 300100 && retryOnExpiry) {
                        AccountManager.getInstance().userLogout();
                        EventBus.getDefault().post(new RefreshTokenEvent(new N215A5RefreshToken.Response()));
                        getProductList(productId, false);
                    } else {
                        // Any other result code, or 300100 on the retry, is reported as an empty
                        // list rather than null.
                        EventBus.getDefault().post(new N219A5RequestEvent(new ArrayList<N219A5AAAGetBuyProductList.Product>()));
                    }
                } else {
                    // Null here, as in onDeliverError, signals that no usable response arrived at
                    // all.
                    EventBus.getDefault().post(new N219A5RequestEvent(null));
                }

            }

            @Override
            public void onDeliverError(Exception e) {
                EventBus.getDefault().post(new N219A5RequestEvent(null));
            }
        });
        APIManager.getInstance().execute(operation);
    }

    public void getN219A12(final String productId) {
        N219A12AAAGetProductDiscountList operation = new N219A12AAAGetProductDiscountList(productId);
        operation.setTag(TAG);
        operation.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N219A12AAAGetProductDiscountList.Response>() {
            @Override
            public void onDeliverSuccess(N219A12AAAGetProductDiscountList.Response obj) {
                // The product id is attached on both paths so subscribers can match each discount
                // reply, or its failure as a null response, to the product that triggered it.
                EventBus.getDefault().post(new N219A12RequestEvent(obj, productId));
            }

            @Override
            public void onDeliverError(Exception e) {
                EventBus.getDefault().post(new N219A12RequestEvent(null, productId));
            }
        });
        APIManager.getInstance().execute(operation);
    }

    public void checkAuthByParams(final MediaParams mediaParams) {
        if (mediaParams != null) {
            // getQuality().name() is called when the request is built, so a missing quality is
            // filled in first to avoid dereferencing null.
            if (mediaParams.getRuntime().getQuality() == null) {
                mediaParams.getRuntime().autoSetQuality();
            }
            Log.i(TAG, "checkAuthByParams");
            // Day and time are read now, before the guest-login callback, so the request uses the
            // selection as of this call. Either may be null and is then sent as empty strings.
            final PlayBill.Day day = mediaParams.getRuntime().getSelectedDay();
            final PlayBill.Time time = mediaParams.getRuntime().getSelectedTime();
            // The auth request is built and executed only inside the callback passed to
            // guestLogin. It is not tagged, so cancelAllRequest does not reach it.
            GuestAccoutUtils.guestLogin(new Runnable() {
                @Override
                public void run() {
                    N51A7CheckAuthByMedia operation = new N51A7CheckAuthByMedia(
                            mediaParams.getCategoryId(),
                            mediaParams.getMediaAssetsId(),
                            mediaParams.getVideoId(), MediaParams.convertVideoType(mediaParams.getRuntime().getVideoType()),
                            mediaParams.getRuntime().getSelectedEpisodeIndex(),
                            mediaParams.getRuntime().getQuality().name(),
                            day == null ? "" : day.getText(),
                            time == null ? "" : time.getBegin(),
                            time == null ? "" : time.getTimeLen());

                    operation.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N51A7CheckAuthByMedia.Response>() {
                        @Override
                        public void onDeliverSuccess(N51A7CheckAuthByMedia.Response obj) {
                            if (obj != null && obj.result != null) {
                                EventBus.getDefault().post(new VIPCheckResult(obj));
                            } else {
                                EventBus.getDefault().post(new VIPCheckResult(null));
                            }
                        }

                        @Override
                        public void onDeliverError(Exception e) {
                            // Transport errors are posted as a CheckAuthEvent with null, a
                            // different event type from the VIPCheckResult used on the success
                            // path.
                            EventBus.getDefault().post(new CheckAuthEvent(null));
                        }
                    });
                    APIManager.getInstance().execute(operation);
                }
            });
        }
    }

    public void getPublicImg() {
        N36A4GetPublicImage operation = new N36A4GetPublicImage();
        operation.setTag(TAG);
        operation.setOnRequestAdapter(new CacheRequestAdapter<N36A4GetPublicImage.Response>() {
            @Override
            public void onDeliverSuccess(N36A4GetPublicImage.Response obj, boolean isCache) {
                // A missing or empty image list is reported as null, so a non-null payload always
                // holds at least one image.
                if (obj != null && obj.il != null && obj.il.size() > 0) {
                    EventBus.getDefault().post(new VIPPrivilegeEvent(obj.il));
                } else {
                    EventBus.getDefault().post(new VIPPrivilegeEvent(null));
                }
            }

            @Override
            public void onDeliverError(Exception e, boolean isDispatchedCache) {
                // If a cached copy was already dispatched, the error is swallowed so the cached
                // images are not replaced by a null event.
                if (!isDispatchedCache) {
                    EventBus.getDefault().post(new VIPPrivilegeEvent(null));
                }
            }
        });
        APIManager.getInstance().execute(operation);
    }

    public void cancelAllRequest() {
        // TAG is a static field shared by every instance, so requests tagged by any
        // VIPRequestManager carry the tag passed here.
        APIManager.getInstance().cancel(TAG);
    }

}
