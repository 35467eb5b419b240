// Replacement for the privacy agreement dialog: a non-cancelable DialogFragment with the bundle's title,
// agreement text (a string resource formatted with the link args, rendered as HTML with its links
// reported to the listener) and description, and agree / decline buttons.
package com.chelun.support.privacy;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zaldelix.zcttl.R;

import java.util.ArrayList;

public class CLPrivacyAgreementDialog extends DialogFragment {

    public static final String TAG = "CLPrivacyAgreementDialog";

    private PrivacyAgreementListener listener;

    /**
     * Shows the dialog. Bundle keys: "protocol_title" (String), "protocol_content" (string resource id),
     * "content_format_args" (String list for the resource's format args), "protocol_des" (String).
     */
    public static CLPrivacyAgreementDialog show(FragmentActivity activity, Bundle args, PrivacyAgreementListener listener) {
        CLPrivacyAgreementDialog dialog = new CLPrivacyAgreementDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
        if (listener == null) {
            // Restored after recreation without its listener: the activity shows a fresh one.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clui_privacy_dialog, container, false);
        Bundle args = requireArguments();

        TextView titleView = view.findViewById(R.id.clui_privacy_title);
        titleView.setText(args.getString("protocol_title"));

        TextView contentView = view.findViewById(R.id.clui_privacy_content);
        int contentRes = args.getInt("protocol_content");
        if (contentRes != 0) {
            ArrayList<String> formatArgs = args.getStringArrayList("content_format_args");
            String html = formatArgs == null ? getString(contentRes)
                    : getString(contentRes, formatArgs.toArray());
            contentView.setText(linkify(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)));
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        TextView desView = view.findViewById(R.id.clui_privacy_des);
        desView.setText(args.getString("protocol_des"));

        view.findViewById(R.id.clui_privacy_agree).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAgree(this);
            }
        });
        view.findViewById(R.id.clui_privacy_decline).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDecline(this);
            }
        });
        return view;
    }

    /** Replaces each link with one that reports its URL to the listener instead of opening it. */
    private CharSequence linkify(Spanned spanned) {
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(getURL());
                    }
                }
            }, start, end, flags);
        }
        return text;
    }
}
