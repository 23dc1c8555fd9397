package com.dalnorix.kork.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: keeps the activity it is attached to, and lets the activity ask
 * whether a back press may close it.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * @return true when the activity may go back; a fragment that handles the press itself
     * returns false
     */
    public boolean onBackPressed() {
        return true;
    }
}
