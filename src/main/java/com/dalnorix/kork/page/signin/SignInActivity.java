/*
 * Monthly sign-in screen. onCreate binds the views, labels the month from the device clock and
 * asks SignInService for this month's signed days. The history callback switches to content,
 * relabels the month and calendar with the server date, and disables the button when today is
 * already signed. Tapping sign-in calls SignInService.signIn and, on success, adds today to
 * signInDays and redraws the calendar; the rule link opens SignInRuleActivity. Token errors log
 * the user out.
 */
package com.dalnorix.kork.page.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.SignInCalendarView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.pinwheel.agility.util2.service.ToastUtils;

public class SignInActivity extends BaseActivity implements View.OnClickListener {
    private ActionBarController actionBarController;
    private LoadStatusView loadStatusView;
    private View content;
    private TextView dateTV;
    private SignInCalendarView signInCalendarView;
    private TextView signInTV;
    /**
     * Holds the day-of-month numbers signed in the current month. It is null until the history
     * loads, and signIn adds to it afterwards.
     */
    private Set<Integer> signInDays;
    /**
     * Holds the server time captured with the history. It is null before the history loads; signIn
     * then falls back to the device clock.
     */
    private Date servDate;

    /**
     * Static launcher; no extras are needed.
     */
    public static void forward(Context context) {
        Intent starter = new Intent(context, SignInActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        loadStatusView = findViewById(R.id.load_status_view);
        content = findViewById(R.id.content);
        dateTV = findViewById(R.id.tv_date);
        signInCalendarView = findViewById(R.id.sign_calendar_view);
        signInTV = findViewById(R.id.tv_sign_in);
        signInTV.setOnClickListener(this);
        findViewById(R.id.tv_rule).setOnClickListener(this);
        initActionBar();
        // Shows the device's month until the server date arrives.
        setDateTextView(null);
        requestCurrentSignInHistory();
    }

    private void setDateTextView(@Nullable Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so 1 is added. The format string receives the year and
        // then the month.
        String s = String.format(getString(R.string.sign_in_date), year, month + 1);
        dateTV.setText(s);
    }

    private void initActionBar() {
        actionBarController.setTitle(getString(R.string.sign_in_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_in:
                signIn();
                break;
            case R.id.tv_rule:
                startActivity(new Intent(this, SignInRuleActivity.class));
                break;
        }
    }

    private void requestCurrentSignInHistory() {
        showLoading();
        SignInService.getCurrentMonthSignInHistory(new Action2<Date, Set<Integer>>() {
            @Override
            public void call(final Date servDate, Set<Integer> dayIndexSet) {
                showContainer();
                // Keeps the same set object the service built; signIn later adds to it in place.
                signInDays = dayIndexSet;
                setDateTextView(servDate);
                SignInActivity.this.servDate = servDate;
                signInCalendarView.setDate(servDate);
                signInCalendarView.setSignedDays(new ArrayList<>(dayIndexSet));
                Calendar servCalendar = Calendar.getInstance();
                servCalendar.setTime(servDate);
                // Only when today is already signed is the button disabled and its text replaced
                // by the count of signed days. Otherwise the layout's text stays.
                if (dayIndexSet.contains(servCalendar.get(Calendar.DAY_OF_MONTH))) {
                    signInTV.setEnabled(false);
                    signInTV.setText(
                            String.format(Locale.CHINA,
                                    getString(R.string.sign_in_n_days),
                                    signInDays.size())
                    );
                }
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception err) {
                showError();
                // A token error logs out and closes the screen. Any other error leaves the error
                // view up with its retry.
                if (err instanceof SignInService.TokenErrorApiException) {
                    ToastUtils.show(SignInActivity.this, R.string.token_error);
                    AccountManager.getInstance().userLogout();
                    finish();
                } else {
                    ToastUtils.show(SignInActivity.this, R.string.com_page_data_load_error);
                }
            }
        });
    }

    private void signIn() {
        // mDilaog is dismissed on both outcomes below.
        mDilaog.show();
        SignInService.signIn(new Action0() {
            @Override
            public void call() {
                mDilaog.dismiss();
                signInTV.setEnabled(false);
                Calendar calendar = Calendar.getInstance();
                // Today's day comes from the server date when it is known, otherwise from the
                // device clock.
                if (servDate != null) {
                    calendar.setTime(servDate);
                }
                int date = calendar.get(Calendar.DAY_OF_MONTH);
                // The count is computed before today is added, hence the +1. For example, 4 signed
                // days show 5, and then the set grows to 5.
                if (signInDays != null) {
                    signInTV.setText(
                            String.format(Locale.CHINA,
                                    getString(R.string.sign_in_n_days),
                                    signInDays.size() + 1)
                    );
                } else {
                    // When the history never loaded, a generic success text is shown and a fresh
                    // set is created so the add below works.
                    signInTV.setText(R.string.sign_in_success);
                    signInDays = new HashSet<>();
                }
                signInDays.add(date);
                signInCalendarView.setSignedDays(new ArrayList<>(signInDays));
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception err) {
                mDilaog.dismiss();
                // Here the screen stays open on every error, token errors included. The button
                // stays enabled for a retry.
                if (err instanceof SignInService.HasSignInApiException) {
                    ToastUtils.show(SignInActivity.this, R.string.sign_in_today_has_signed_in);
                } else if (err instanceof SignInService.TokenErrorApiException) {
                    ToastUtils.show(SignInActivity.this, R.string.token_error);
                    AccountManager.getInstance().userLogout();
                } else {
                    ToastUtils.show(SignInActivity.this, R.string.sign_in_sign_in_fail);
                }
            }
        });
    }

    private void showError() {
        loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry goes through requestCurrentSignInHistory, which shows the loading view
                // itself.
                requestCurrentSignInHistory();
            }
        });
        content.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadStatusView.showProgress();
        content.setVisibility(View.GONE);
    }

    private void showContainer() {
        loadStatusView.dismiss();
        content.setVisibility(View.VISIBLE);
    }
}
