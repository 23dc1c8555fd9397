/*
 * Makes an empty View with the given minimum width and height, for use as a blank spacer in
 * layouts.
 */
package com.dalnorix.kork.view.controller;

import android.content.Context;
import android.view.View;

/**
 * 功能描述：创建空白占位View
 */

public final class SpaceViewHelper {

    public static View createSpace(Context context, int width, int height) {
        View view = new View(context);
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        return view;
    }

}
