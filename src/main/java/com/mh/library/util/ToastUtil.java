/*
 * Shows short toasts; the text-only and resource-id overloads use LibraryInitializer's context,
 * and the resource id is resolved through that context before the toast is made.
 */
package com.mh.library.util;

import android.content.Context;
import android.widget.Toast;

import com.mh.library.LibraryInitializer;

public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shown with the application context that LibraryInitializer keeps. */
    public static void show(String text) {
        show(LibraryInitializer.getContext(), text);
    }

    public static void show(int resId) {
        Context context = LibraryInitializer.getContext();
        // An unknown resource id throws here, before any toast appears.
        show(context, context.getString(resId));
    }
}
