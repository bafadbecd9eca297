package com.vs98.tsapp.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public class ViewInjector {

    /**
     * Fills the activity's @ViewInject fields, its superclasses' included, from its content
     * view. A view that is not there leaves the field null.
     */
    public static void injectViews(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = activity.findViewById(inject.viewId());
                if (view == null) {
                    continue;
                }
                if (inject.clickable() && activity instanceof View.OnClickListener) {
                    view.setOnClickListener((View.OnClickListener) activity);
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
