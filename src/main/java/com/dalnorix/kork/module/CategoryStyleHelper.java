/*
 * Singleton that turns a home-page category key into a color, an icon and a title. Colors come
 * from a map filled through setColorValues. Icons and titles are looked up at run time by the
 * resource name category_ plus the converted key, with a default resource when none exists.
 */
package com.dalnorix.kork.module;

import android.content.Context;

import com.dalnorix.kork.App;
import com.valsarex.kanku.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页分类的颜色、图标和标题
 */
public final class CategoryStyleHelper {
    private static CategoryStyleHelper instance = null;
    private Context context;
    private Map<String, Integer> colorValues = new HashMap<>();

    private CategoryStyleHelper(Context context) {
        this.context = context;
    }

    public static synchronized CategoryStyleHelper getInstance() {
        if (instance == null) {
            instance = new CategoryStyleHelper(App.instance);
        }
        return instance;
    }

    public void setColorValues(String key, int value) {
        colorValues.put(key, value);
    }

    public int getColorRes(String key) {
        if (colorValues.containsKey(key)) {
            return colorValues.get(key);
        }
        // Keys that were never set get this fixed ARGB color.
        return 0xFFFFBB33;
    }

    /**
     * 按key查找分类图标，找不到时返回默认图标
     */
    public int getIconRes(String key) {
        String anotherKey = convertKey(key);
        // getIdentifier returns 0 when no resource with that name and type exists, which triggers
        // the default icon.
        int res = context.getResources().getIdentifier("category_" + anotherKey, "mipmap", context.getPackageName());
        if (res == 0) {
            res = R.drawable.default_squar_poster;
        }
        return res;
    }

    public int getStringRes(String key) {
        String anotherKey = convertKey(key);
        int res = context.getResources().getIdentifier("category_" + anotherKey, "string", context.getPackageName());
        if (res == 0) {
            res = R.string.category_default;
        }
        return res;
    }

    /**
     * 将key转换为资源名格式
     */
    private String convertKey(String key) {
        // key must be non-null; e.g. "Kids-TV Show" becomes "kids_tv_show", so the lookup name is
        // category_kids_tv_show.
        return key.replace(" ", "_").replace("-", "_").toLowerCase();
    }
}
