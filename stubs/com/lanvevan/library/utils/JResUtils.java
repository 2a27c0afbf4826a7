package com.lanvevan.library.utils;

import android.content.Context;

/**
 * Stand-in for the maker's utils library, which can't be had: reads the app's resources.
 */
public class JResUtils {

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
