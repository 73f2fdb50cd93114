/**
 * Stand-in for the xUtils 2 library (not served by any registry): fills @ViewInject fields with
 * the views of their ids and binds @OnClick / @OnCompoundButtonCheckedChange methods as
 * listeners. Members of the handler's class and of its superclasses (up to the android.* / java.*
 * ones) are handled; they may be package-private. An id missing from the layout is skipped.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Walks the handler's class chain, setting annotated fields from views looked up in source (an
 * Activity or a View) and then attaching listeners that call annotated methods by reflection; a
 * field whose type cannot hold the found view throws a RuntimeException naming the field. A
 * listener passes the view (and, for a checked change, the new state), rethrows a RuntimeException
 * or Error from the method unwrapped, and wraps any other exception.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Views are looked up in the activity's content. */
    public static void inject(Activity activity) {
        injectObject(activity, activity);
    }

    /** The view is both the handler and the root the ids are looked up in. */
    public static void inject(View view) {
        injectObject(view, view);
    }

    /** Fills the handler (a fragment, dialog, view...) with views found under root. */
    public static void inject(Object handler, View root) {
        injectObject(handler, root);
    }

    private static View findView(Object source, int id) {
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        }
        return ((View) source).findViewById(id);
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static void injectObject(Object handler, Object source) {
        for (Class<?> clazz = handler.getClass(); clazz != null && !isFrameworkClass(clazz);
                clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = findView(source, viewInject.value());
                if (view == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(clazz.getName() + "." + field.getName()
                            + " cannot hold " + view.getClass().getName(), e);
                }
            }
            for (Method method : clazz.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    method.setAccessible(true);
                    for (int id : onClick.value()) {
                        View view = findView(source, id);
                        if (view != null) {
                            view.setOnClickListener(new ClickListener(handler, method));
                        }
                    }
                }
                OnCompoundButtonCheckedChange onChecked =
                        method.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (onChecked != null) {
                    method.setAccessible(true);
                    for (int id : onChecked.value()) {
                        View view = findView(source, id);
                        if (view != null) {
                            ((CompoundButton) view).setOnCheckedChangeListener(
                                    new CheckedChangeListener(handler, method));
                        }
                    }
                }
            }
        }
    }

    private static void invoke(Object handler, Method method, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    private static class ClickListener implements View.OnClickListener {
        private final Object handler;
        private final Method method;

        ClickListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            invoke(handler, method, v);
        }
    }

    private static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final Object handler;
        private final Method method;

        CheckedChangeListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            invoke(handler, method, buttonView, isChecked);
        }
    }
}
