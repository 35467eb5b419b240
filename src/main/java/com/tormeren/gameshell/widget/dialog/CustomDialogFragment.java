/*
 * Shows a confirm/cancel dialog whose text, colours, sizes, gravity and button backgrounds come
 * from the fragment's argument Bundle. Builder fills that Bundle under fixed string keys, and
 * onActivityCreated reads the same keys back. onCreateView must run first, because
 * onActivityCreated writes into the views it binds. onStart then sizes the dialog window. A button
 * click dismisses the dialog and forwards to the listener set through the setters. The remaining
 * lifecycle overrides pass each event to the analytics tracking helper after calling super.
 */
package com.tormeren.gameshell.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.zaldelix.zcttl.R;

import java.lang.ref.WeakReference;

/**
 * 统一DialogFragment弹窗组件
 */
public class CustomDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bound in onCreateView and null until then; onActivityCreated and onClick rely on them being
     * set.
     */
    protected TextView titleView;
    protected TextView contentView;
    protected TextView detailView;
    protected Button confirmButton;
    protected Button cancelButton;
    protected View rootView;
    /**
     * Total horizontal inset in dp, shared by both sides; onStart converts it to pixels with the
     * screen density.
     */
    private int horizontalMargin = 60;
    /**
     * Read only inside the arguments block of onActivityCreated, so it has no effect when the
     * fragment has no arguments.
     */
    private boolean hideCancel = false;
    /**
     * The listeners live in plain fields rather than in the argument Bundle, so they are not part
     * of the state the fragment framework restores.
     */
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Keeps at most one dialog under the shared tag: any fragment already registered under it is
     * removed in the same transaction that shows or adds this one.
     */
    public void show(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag("customDialogFragment");
        if (null != fragment) {
            transaction.remove(fragment);
        }
        // An instance that is already added is only made visible again; adding it a second time
        // would make the transaction fail.
        if (isAdded()) {
            transaction.show(this);
        } else {
            transaction.add(this, "customDialogFragment");
        }
        // Commits even after the host has saved its state, so calling show late does not throw,
        // but this transaction may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back presses and outside touches do not close the dialog, so it closes only through the
        // two buttons in onClick.
        setCancelable(false);
        Bundle arg = getArguments();
        if (arg != null) {
            // An empty or missing title hides the title view; otherwise its colour and size are
            // applied before the text is set.
            if (!TextUtils.isEmpty(arg.getString("title"))) {
                try {
                    // An unparsable colour string makes Color.parseColor throw; the empty catch
                    // swallows it, so the layout's colour stays.
                    String titleColor = arg.getString("titleColor");
                    if (!TextUtils.isEmpty(titleColor)) {
                        titleView.setTextColor(Color.parseColor(titleColor));
                    }
                } catch (Exception e) {
                }

                try {
                    // getFloat returns 0 for an absent key, so 0 means "keep the layout size"; any
                    // other value is applied in sp.
                    float titleFontSize = arg.getFloat("titleFontSize");
                    if (titleFontSize != 0) {
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
                    }
                } catch (Exception e) {
                }
                titleView.setText(arg.getString("title"));
            } else {
                titleView.setVisibility(View.GONE);
            }

            // An empty content string leaves the content view untouched, keeping whatever the
            // layout gives it.
            if (!TextUtils.isEmpty(arg.getString("content"))) {
                try {
                    String contentColor = arg.getString("contentColor");
                    if (!TextUtils.isEmpty(contentColor)) {
                        contentView.setTextColor(Color.parseColor(contentColor));
                    }
                } catch (Exception e) {
                }
                try {
                    float contentFontSize = arg.getFloat("contentFontSize");
                    if (contentFontSize != 0) {
                        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentFontSize);
                    }
                } catch (Exception e) {
                }
                String html = arg.getString("content");
                try {
                    // A gravity of 0 (absent, or set to 0 through the Builder) picks one
                    // automatically from the raw string length. For example, "Exit now?" has 9
                    // characters and is centred, while a 30-character message only gets
                    // CENTER_VERTICAL. Any other value is applied exactly as given.
                    int gravity = arg.getInt("contentGravity", 0);
                    if (gravity == 0) {
                        if (html.length() > 16) {
                            contentView.setGravity(Gravity.CENTER_VERTICAL);
                        } else {
                            contentView.setGravity(Gravity.CENTER);
                        }
                    } else {
                        contentView.setGravity(gravity);
                    }
                } catch (Exception e) {
                }
                // The content is parsed as HTML, so markup tags count toward the 16-character
                // length test above but are not displayed as text.
                contentView.setText(Html.fromHtml(html));
            }


            if (!TextUtils.isEmpty(arg.getString("detail"))) {

                // The detail view is made visible only here, when a detail string exists.
                detailView.setVisibility(View.VISIBLE);

                try {
                    String detailColor = arg.getString("detailColor");
                    if (!TextUtils.isEmpty(detailColor)) {
                        detailView.setTextColor(Color.parseColor(detailColor));
                    }
                } catch (Exception e) {
                }

                try {
                    float detailFontSize = arg.getFloat("detailFontSize");
                    if (detailFontSize != 0) {
                        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailFontSize);
                    }
                } catch (Exception e) {
                }

                try {
                    // Unlike content, detail gets no automatic gravity: 0 keeps the layout's
                    // gravity.
                    int gravity = arg.getInt("detailGravity");
                    if (gravity != 0) {
                        detailView.setGravity(gravity);
                    }
                } catch (Exception e) {
                }

                String html = arg.getString("detail");
                detailView.setText(Html.fromHtml(html));
            }

            // Empty button texts keep the layout's labels.
            if (!TextUtils.isEmpty(arg.getString("buttonConfirmText"))) {
                confirmButton.setText(arg.getString("buttonConfirmText"));
            }

            // A drawable resource id of 0 means none was supplied, so the layout's background
            // stays.
            if (arg.getInt("buttonConfirmBackground", 0) != 0) {
                confirmButton.setBackgroundResource(arg.getInt("buttonConfirmBackground", 0));
            }

            if (arg.getInt("buttonCancelBackground", 0) != 0) {
                cancelButton.setBackgroundResource(arg.getInt("buttonCancelBackground", 0));
            }

            if (!TextUtils.isEmpty(arg.getString("buttonCancelText"))) {
                cancelButton.setText(arg.getString("buttonCancelText"));
            }

            // Hiding is done with GONE, so the hidden button also gives up its space in the
            // layout.
            if (hideCancel) {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so a listener that opens another
        // dialog does not stack it on this one.
        dismissAllowingStateLoss();
        switch (v.getId()) {
            case R.id.button_confirm:
                if (confirmListener != null) {
                    // Listeners receive getDialog() and BUTTON_POSITIVE or BUTTON_NEGATIVE, which
                    // matches the DialogInterface.OnClickListener convention.
                    confirmListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.button_cancel:
                if (cancelListener != null) {
                    cancelListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
                break;
        }
        // Click tracking runs after dismissal and the callback, for either button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog is created; STYLE_NO_TITLE removes the title
        // bar and the custom theme styles the window.
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated views are kept in fields, and both buttons route to this fragment's
        // onClick, which tells them apart by view id.
        rootView = inflater.inflate(R.layout.dialog_custom_layout, container, false);
        titleView = rootView.findViewById(R.id.textview_title);
        contentView = rootView.findViewById(R.id.textview_content);
        detailView = rootView.findViewById(R.id.textview_detail);
        confirmButton = rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown as an embedded view rather than as a
        // dialog, so the window is sized only in dialog mode.
        if (getDialog() != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            // For example, with widthPixels 1080 and density 3.0 the width is 1080 - 60*3 = 900
            // px, leaving 30 dp on each side.
            layoutParams.width = (int) (displayMetrics.widthPixels - horizontalMargin * displayMetrics.density);
            layoutParams.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracked lifecycle hook calls super first and then reports the event to the tracking
        // helper.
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
     * Collects display options into a Bundle. Its keys must match the strings that
     * onActivityCreated reads, or the values are silently ignored.
     */
    public static class Builder {

        private Bundle arguments;

        public Builder() {
            // Each Builder owns one Bundle; build() hands that same Bundle to the fragment rather
            // than a copy.
            arguments = new Bundle();
        }

        /**
         * 组装CustomDialogFragment
         */
        public CustomDialogFragment build() {
            CustomDialogFragment fragment = new CustomDialogFragment();
            // setArguments has to happen before the fragment is added to a FragmentManager, which
            // is why it is done at construction time.
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * 设置取消按钮文案
         */
        public Builder setButtonCancelText(String buttonCancelText) {
            arguments.putString("buttonCancelText", buttonCancelText);
            return this;
        }

        /**
         * 设置确定按钮背景
         */
        public Builder setButtonConfirmBackground(@DrawableRes int background) {
            arguments.putInt("buttonConfirmBackground", background);
            return this;
        }

        /**
         * 设置确定按钮文案
         */
        public Builder setButtonConfirmText(String buttonConfirmText) {
            arguments.putString("buttonConfirmText", buttonConfirmText);
            return this;
        }

        /**
         * 设置内容字体大小
         *
         * @param contentFontSize sp
         */
        public Builder setContentFontSize(float contentFontSize) {
            arguments.putFloat("contentFontSize", contentFontSize);
            return this;
        }

        /**
         * 设置对话框的内容
         */
        public Builder setContent(String content) {
            arguments.putString("content", content);
            return this;
        }

        /**
         * 设置内容布局格式
         */
        public Builder setContentGravity(int gravity) {
            // Takes android.view.Gravity flags; passing 0 selects the length-based automatic
            // gravity.
            arguments.putInt("contentGravity", gravity);
            return this;
        }
    }

}
