// Replacement for the Kotlin view-binding extension: a ReadOnlyProperty that
// finds an activity's view by id on first read and keeps it.
package com.chelun.support.ktx;

import android.app.Activity;
import android.view.View;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class ViewDelegates {

    public static final Companion Companion = new Companion();

    private ViewDelegates() {
    }

    public static final class Companion {

        private Companion() {
        }

        /** A delegate for the view with this id in the activity's content. */
        public <V extends View> ReadOnlyProperty<Activity, V> bindView(Activity activity, int id) {
            return new ReadOnlyProperty<Activity, V>() {
                private V view;

                @Override
                @SuppressWarnings("unchecked")
                public V getValue(Activity thisRef, KProperty<?> property) {
                    if (view == null) {
                        view = (V) thisRef.findViewById(id);
                    }
                    return view;
                }
            };
        }
    }
}
