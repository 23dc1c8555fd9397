/*
 * Null-tolerant wrappers for FragmentTransaction. commit uses commitAllowingStateLoss and remove
 * queues the removal of each non-null fragment. Both print any exception instead of rethrowing it.
 */
package com.dalnorix.kork.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void commit(FragmentTransaction fragmentTransaction) {
        if (fragmentTransaction != null) {
            try {
                // Unlike commit, this does not throw after the host has saved its state, but the
                // change can then be lost when that state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void remove(FragmentTransaction fragmentTransaction, Fragment... fragment) {
        if (fragmentTransaction != null) {
            try {
                // An exception stops the loop; removals queued before it stay in the transaction.
                for (Fragment item : fragment) {
                    if (item != null) {
                        fragmentTransaction.remove(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
