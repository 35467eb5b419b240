// Replacement for the obfuscated Kotlin view-binding extension (ktx.OooO0O0): a ReadOnlyProperty that
// finds an activity's view by id on first read and keeps it.
package com.chelun.support.ktx;

import android.app.Activity;
import android.view.View;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class OooO0O0 {

    public static final OooO00o OooO00o = new OooO00o();

    private OooO0O0() {
    }

    public static final class OooO00o {

        private OooO00o() {
        }

        /** A delegate for the view with this id in the activity's content. */
        public <V extends View> ReadOnlyProperty<Activity, V> OooO00o(Activity activity, int id) {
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
