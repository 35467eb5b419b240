/*
 * Shows a modal dialog with a title, content text, an optional description and positive and
 * negative buttons, filled from an arguments Bundle. Builder collects texts into that Bundle and
 * the two callbacks into fields; its show creates the fragment, attaches both and commits it
 * through commitFragment. When the view is first created, onCreateView inflates the layout,
 * bindViews looks up the five text views, and bindArguments then applies the Bundle to them. That
 * order matters because bindArguments reads the fields bindViews sets. A click on either button
 * dismisses the dialog and then runs the matching callback if one is set.
 */
package com.tormeren.gameshell.widget.dialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.zaldelix.zcttl.R;

public final class CommonDialogFragment extends DialogFragment {
    /**
     * Set once in onCreateView and kept, so later view creations return the same inflated tree.
     */
    private View contentView;
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView descTextView;
    private TextView positiveButtonView;
    private TextView negativeButtonView;

    /**
     * Callbacks live in fields rather than in the arguments, so they are set through the static
     * setters and are not read back from the Bundle.
     */
    private Function0<Unit> negativeCallback;

    private Function0<Unit> positiveCallback;

    /**
     * Replaces the negative callback; null is accepted and leaves the button with dismissal only.
     */
    public static final void setNegativeCallback(CommonDialogFragment dialog, Function0<Unit> callback) {
        dialog.negativeCallback = callback;
    }

    /**
     * Static entry used by Builder.show; callers pass the dialog and the manager that will hold
     * it.
     */
    public static final void show(CommonDialogFragment dialog, FragmentManager manager) {
        dialog.commitFragment(manager);
    }

    public static final void setPositiveCallback(CommonDialogFragment dialog, Function0<Unit> callback) {
        dialog.positiveCallback = callback;
    }

    /**
     * Each key is optional: a missing text leaves the layout's own text, a missing description
     * hides the description view, and the button listeners are set whatever the arguments hold.
     */
    private final void bindArguments() {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            CharSequence title = arguments.getCharSequence("titleText");
            if (title != null) {
                TextView textView = this.titleTextView;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("titleTextView");
                    throw null;
                }
                textView.setText(title);
            }
        }

        arguments = this.getArguments();
        if (arguments != null) {
            CharSequence contentText = arguments.getCharSequence("contentText");
            if (contentText != null) {
                TextView textView = this.contentTextView;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("contentTextView");
                    throw null;
                }
                textView.setText(contentText);
            }
        }

        arguments = this.getArguments();
        // Only a given contentGravity replaces the layout's gravity.
        if (arguments != null && arguments.containsKey("contentGravity")) {
            int gravity = arguments.getInt("contentGravity");
            TextView textView = this.contentTextView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("contentTextView");
                throw null;
            }
            textView.setGravity(gravity);
        }

        arguments = this.getArguments();
        // Unit.INSTANCE marks that description text was applied; null means there were no
        // arguments or no descText key, and the view is then hidden below.
        Unit descShown;
        if (arguments != null) {
            CharSequence desc = arguments.getCharSequence("descText");
            if (desc != null) {
                TextView textView = this.descTextView;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("descTextView");
                    throw null;
                }
                textView.setText(desc);
                descShown = Unit.INSTANCE;
            } else {
                descShown = null;
            }
        } else {
            descShown = null;
        }

        // The description view is hidden rather than left empty, so it takes no space in the
        // layout.
        if (descShown == null) {
            TextView textView = this.descTextView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("descTextView");
                throw null;
            }
            textView.setVisibility(View.GONE);
        }

        arguments = this.getArguments();
        // Same as contentGravity: an absent key keeps the layout's gravity.
        if (arguments != null && arguments.containsKey("descGravity")) {
            int descGravity = arguments.getInt("descGravity");
            TextView textView = this.descTextView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("descTextView");
                throw null;
            }
            textView.setGravity(descGravity);
        }

        arguments = this.getArguments();
        if (arguments != null) {
            CharSequence positiveText = arguments.getCharSequence("positiveButtonText");
            if (positiveText != null) {
                TextView textView = this.positiveButtonView;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("positiveButtonTextView");
                    throw null;
                }
                textView.setText(positiveText);
            }
        }

        arguments = this.getArguments();
        if (arguments != null) {
            CharSequence negativeText = arguments.getCharSequence("negativeButtonText");
            if (negativeText != null) {
                TextView textView = this.negativeButtonView;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("negativeButtonTextView");
                    throw null;
                }
                textView.setText(negativeText);
            }
        }

        arguments = this.getArguments();
        if (arguments != null) {
            // Defaults to true, so the negative button shows unless the key is present and false;
            // with no arguments at all its visibility is not touched.
            boolean showNegativeButton = arguments.getBoolean("showNegativeButton", true);
            TextView textView = this.negativeButtonView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("negativeButtonTextView");
                throw null;
            }
            textView.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);
        }

        TextView textView = this.positiveButtonView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("positiveButtonTextView");
            throw null;
        }
        textView.setOnClickListener(new CommonDialogFragment.PositiveCallListener());

        textView = this.negativeButtonView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("negativeButtonTextView");
            throw null;
        }

        textView.setOnClickListener(new CommonDialogFragment.NegativeCallListener());
    }

    /**
     * Each lookup checks contentView again and throws at once if it is unset or if the layout
     * lacks the id, so this must run only after contentView is assigned.
     */
    private final void bindViews() {
        View view = this.contentView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentView");
            throw null;
        } else {
            // The ids must exist in widget_common_dialog and be TextViews, or the cast below
            // fails.
            View found = view.findViewById(R.id.common_dialog_title);
            Intrinsics.checkNotNullExpressionValue(found, "contentView.findViewById(R.id.common_dialog_title)");
            this.titleTextView = (TextView) found;
            found = this.contentView;
            if (found == null) {
                Intrinsics.throwUninitializedPropertyAccessException("contentView");
                throw null;
            } else {
                found = found.findViewById(R.id.common_dialog_content);
                Intrinsics.checkNotNullExpressionValue(found, "contentView.findViewById…id.common_dialog_content)");
                this.contentTextView = (TextView) found;
                found = this.contentView;
                if (found == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("contentView");
                    throw null;
                } else {
                    found = found.findViewById(R.id.common_dialog_desc);
                    Intrinsics.checkNotNullExpressionValue(found, "contentView.findViewById(R.id.common_dialog_desc)");
                    this.descTextView = (TextView) found;
                    found = this.contentView;
                    if (found == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("contentView");
                        throw null;
                    } else {
                        found = found.findViewById(R.id.common_dialog_positive_btn);
                        Intrinsics.checkNotNullExpressionValue(found, "contentView.findViewById…mmon_dialog_positive_btn)");
                        this.positiveButtonView = (TextView) found;
                        found = this.contentView;
                        if (found == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("contentView");
                            throw null;
                        } else {
                            found = found.findViewById(R.id.common_dialog_negative_btn);
                            Intrinsics.checkNotNullExpressionValue(found, "contentView.findViewById…mmon_dialog_negative_btn)");
                            this.negativeButtonView = (TextView) found;
                        }
                    }
                }
            }
        }
    }

    private final void commitFragment(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        // The tag is the class's canonical name, so any dialog of this class already in the
        // manager is removed in the same transaction that adds or shows this one.
        Fragment fragment = manager.findFragmentByTag(CommonDialogFragment.class.getCanonicalName());
        if (fragment != null) {
            transaction.remove(fragment);
        }
        // An instance that is already added is shown rather than added a second time.
        if (isAdded()) {
            transaction.show(this);
        } else {
            transaction.add(this, CommonDialogFragment.class.getCanonicalName());
        }

        // Commits even if the manager's state is already saved, where a plain commit would throw;
        // the change can then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and the dialog's look comes from custom_dialog_style.
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // Only the first call inflates and binds; later calls reuse contentView, so the arguments
        // are not applied again.
        if (contentView == null) {
            // attachToRoot is false because the dialog attaches the returned view itself.
            View view = inflater.inflate(R.layout.widget_common_dialog, container, false);
            Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…dialog, container, false)");
            contentView = view;
            bindViews();
            bindArguments();
        }
        View view = contentView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentView");
            throw null;
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // getDialog can return null, and then both the window sizing and the outside-touch rule
        // are skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Leaves 100dp of total margin, 50dp on each side once centred: on a 1080px-wide
                // screen at density 3 the width is 1080 - 300 = 780px, truncated to int.
                attributes.width = (int) (metrics.widthPixels - 100 * metrics.density);
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }
        }

        if (dialog != null) {
            // Taps outside the window do not cancel the dialog.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        // Each overridden lifecycle hook here calls super first and then reports the event to the
        // analytics helper.
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * An inner class, so it reads negativeCallback at click time, not when bindArguments created
     * the listener.
     */
    private final class NegativeCallListener implements View.OnClickListener {
        public NegativeCallListener() {
        }

        @SensorsDataInstrumented
        public final void onClick(View view) {
            Function0<Unit> callback;
            // Dismissal comes before the callback, and it allows state loss so a click after the
            // state is saved does not throw.
            CommonDialogFragment.this.dismissAllowingStateLoss();
            if ((callback = CommonDialogFragment.this.negativeCallback) != null) {
                callback.invoke();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Likewise reads positiveCallback at click time.
     */
    private final class PositiveCallListener implements View.OnClickListener {
        public PositiveCallListener() {
        }

        @SensorsDataInstrumented
        public final void onClick(View view) {
            Function0<Unit> callback;
            // Same order as the negative button: dismiss first, then run positiveCallback if set.
            CommonDialogFragment.this.dismissAllowingStateLoss();
            if ((callback = CommonDialogFragment.this.positiveCallback) != null) {
                callback.invoke();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Collects options into one Bundle; texts go in under the keys bindArguments reads, while
     * callbacks stay in fields until show.
     */
    public static final class Builder {
        private final Bundle args;
        private Function0<Unit> positiveCallback;
        private Function0<Unit> negativeCallback;

        public Builder() {

            args = new Bundle();
        }

        public final Builder setContent(CharSequence content) {
            // Every setter rejects null through the Kotlin null checks and returns the builder for
            // chaining.
            Intrinsics.checkNotNullParameter(content, "content");
            this.args.putCharSequence("contentText", content);
            return this;
        }

        public final Builder setNegativeCallback(Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "block");
            this.negativeCallback = callback;
            return this;
        }

        /**
         * Fills negativeButtonText; whether the button shows at all is decided separately by
         * showNegativeButton.
         */
        public final Builder setNegativeText(CharSequence text) {
            Intrinsics.checkNotNullParameter(text, "text");
            this.args.putCharSequence("negativeButtonText", text);
            return this;
        }

        public final Builder setPositiveCallback(Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "block");
            this.positiveCallback = callback;
            return this;
        }

        /**
         * Each call builds a fresh fragment, and commitFragment replaces any earlier one under the
         * same tag.
         */
        public final void show(FragmentManager manager) {

            Intrinsics.checkNotNullParameter(manager, "manager");

            CommonDialogFragment dialog = new CommonDialogFragment();
            // Arguments are set before the fragment is added, as they are read when its view is
            // created.
            dialog.setArguments(this.args);
            CommonDialogFragment.setPositiveCallback(dialog, this.positiveCallback);
            // A callback never set stays null, and its button then only dismisses the dialog.
            CommonDialogFragment.setNegativeCallback(dialog, this.negativeCallback);

            CommonDialogFragment.show(dialog, manager);
        }

        /**
         * Fills positiveButtonText; without it the button keeps the layout's label.
         */
        public final Builder setPositiveText(CharSequence text) {

            Intrinsics.checkNotNullParameter(text, "text");
            this.args.putCharSequence("positiveButtonText", text);
            return this;
        }

        /**
         * Fills titleText; without it the layout's title text stays.
         */
        public final Builder setTitle(CharSequence title) {
            Intrinsics.checkNotNullParameter(title, "title");
            this.args.putCharSequence("titleText", title);
            return this;
        }
    }
}
