/*
 * Wraps the two sign-in API requests in static, callback-style methods. Each method builds a
 * request and attaches an adapter that maps the server's result codes to the success callback, or
 * to the fail callback with a typed exception. The request is then handed to APIManager. Null
 * callbacks are skipped. The history request also reads server time from the HTTP Date header and
 * uses it to choose the month.
 */
package com.dalnorix.kork.page.signin;

import com.dalnorix.kork.entity.N217A42AAAUserSign;
import com.dalnorix.kork.entity.N217A43AAAGetUserSignList;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.utils.action.Action2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.pinwheel.agility.net.HttpClientAgent;

class SignInService {

    static void signIn(final Action0 success, final Action1<Exception> fail) {
        N217A42AAAUserSign request = new N217A42AAAUserSign();
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217A42AAAUserSign.Response>() {
            @Override
            public void onDeliverSuccess(N217A42AAAUserSign.Response response) {
                try {
                    // State 300000 is success and state 300100 is a token error. Any other state
                    // is checked for sub_state 300218, which reports an existing sign-in;
                    // everything else is a generic failure.
                    if (response.result.state == 300000) {
                        if (success != null)
                            success.call();
                    } else if (response.result.state == 300100) {
                        if (fail != null)
                            fail.call(new TokenErrorApiException());
                    } else {
                        if (response.result.sub_state == 300218) {
                            if (fail != null)
                                fail.call(new HasSignInApiException());
                        } else {
                            if (fail != null)
                                fail.call(new Exception("unknown error"));
                        }
                    }
                } catch (NullPointerException e) {
                    // Missing result fields surface as a NullPointerException passed to fail.
                    if (fail != null) fail.call(e);
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                if (fail != null) fail.call(error);
            }
        });
        APIManager.getInstance().execute(request);
    }

    static void getCurrentMonthSignInHistory(final Action2<Date, Set<Integer>> success, final Action1<Exception> fail) {
        N217A43AAAGetUserSignList request = new N217A43AAAGetUserSignList();
        // The one-element array lets the anonymous adapter store a value that onRequestResponse
        // writes and onDeliverSuccess reads. It stays null when the header can't be parsed.
        final Date servDate[] = {null};
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217A43AAAGetUserSignList.Response>() {

            @Override
            public boolean onRequestResponse(Object args) {
                String date = ((okhttp3.Response) args).header("date");
                // This is the HTTP-date format. The US locale lets English day and month names
                // parse regardless of the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                try {
                    servDate[0] = sdf.parse(date);
                } catch (ParseException e) {
                }
                // Falls through to the default handling, so the response is still parsed and
                // delivered.
                return super.onRequestResponse(args);
            }

            @Override
            public void onDeliverSuccess(N217A43AAAGetUserSignList.Response response) {
                // Finds 00:00 on the first day of the server's month in the device time zone, or
                // of the device's month when no server date is known.
                Calendar monthBeginCalendar = Calendar.getInstance();
                if (servDate[0] != null) {
                    monthBeginCalendar.setTime(servDate[0]);
                }
                monthBeginCalendar.set(Calendar.DAY_OF_MONTH, 1);
                monthBeginCalendar.set(Calendar.HOUR_OF_DAY, 0);
                monthBeginCalendar.set(Calendar.MINUTE, 0);
                monthBeginCalendar.set(Calendar.SECOND, 0);
                monthBeginCalendar.set(Calendar.MILLISECOND, 0);
                try {
                    if (response.result.state == 300000) {
                        Set<Integer> signInDays = new HashSet<>();
                        Calendar tmpCalendar = Calendar.getInstance();
                        for (N217A43AAAGetUserSignList.Response.DataBean dataBean : response.data) {
                            try {
                                Date signDate = N217A43AAAGetUserSignList.Response.sdf.parse(dataBean.nns_sign_date);
                                // Only sign dates on or after the month start are kept. A date
                                // from last month is dropped, while one on the 3rd of this month
                                // adds 3. The set collapses repeat signs on the same day.
                                if (signDate.compareTo(monthBeginCalendar.getTime()) >= 0) {
                                    tmpCalendar.setTime(signDate);
                                    signInDays.add(tmpCalendar.get(Calendar.DAY_OF_MONTH));
                                }
                            } catch (ParseException e) {
                            }
                        }
                        // servDate[0] may still be null when passed to success.
                        if (success != null) success.call(servDate[0], signInDays);
                    } else if (response.result.state == 300100) {
                        if (fail != null) fail.call(new TokenErrorApiException());
                    } else {
                        if (fail != null) fail.call(new Exception("api error"));
                    }
                } catch (NullPointerException e) {
                    if (fail != null) fail.call(e);
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                if (fail != null) fail.call(error);
            }
        });
        request.setDataParser(new N217A43AAAGetUserSignList.DataParser());
        APIManager.getInstance().execute(request);
    }

    /**
     * A marker type with no fields; SignInActivity tells it apart with instanceof to log the user
     * out.
     */
    static class TokenErrorApiException extends Exception {

    }

    /**
     * A marker type SignInActivity maps to the "already signed in today" toast.
     */
    static class HasSignInApiException extends Exception {

    }
}
