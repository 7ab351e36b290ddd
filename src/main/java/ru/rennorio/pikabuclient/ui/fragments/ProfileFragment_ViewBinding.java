/*
 * Connects ProfileFragment to its layout. The constructor finds tvProfileInfo and seven section
 * views in the source view, and routes each section's click to onPartitionSelect through a
 * debouncing listener. unbind reverses this work: it clears the fragment's field, removes every
 * listener and drops every reference, and it may run only once.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;

public class ProfileFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also marks the binding as already cleared.
     */
    private ProfileFragment target;

    /**
     * The section views are kept only so that unbind can remove their listeners.
     */
    private View newsButton;
    private View commentsButton;
    private View feedButton;
    private View savedButton;
    private View scoresButton;
    private View strawberryButton;
    private View messagesButton;

    public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
        this.target = target;

        // Required lookups fail with an error that names the field or method when the id is
        // missing from the layout.
        target.tvProfileInfo = Utils.findRequiredViewAsType(source, R.id.tvProfileInfo, "field 'tvProfileInfo'", TextView.class);
        newsButton = Utils.findRequiredView(source, R.id.p_news, "method 'onPartitionSelect'");
        // The debouncing listener filters rapid repeated clicks before doClick passes the clicked
        // view on; every section shares onPartitionSelect, which switches on the view id.
        newsButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPartitionSelect(v);
            }
        });
        commentsButton = Utils.findRequiredView(source, R.id.p_comments, "method 'onPartitionSelect'");
        commentsButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPartitionSelect(v);
            }
        });
        feedButton = Utils.findRequiredView(source, R.id.p_feed, "method 'onPartitionSelect'");
        feedButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPartitionSelect(v);
            }
        });
        savedButton = Utils.findRequiredView(source, R.id.p_saved, "method 'onPartitionSelect'");
        savedButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPartitionSelect(v);
            }
        });
        scoresButton = Utils.findRequiredView(source, R.id.p_scores, "method 'onPartitionSelect'");
        scoresButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPartitionSelect(v);
            }
        });
        strawberryButton = Utils.findRequiredView(source, R.id.p_strawberry, "method 'onPartitionSelect'");
        strawberryButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPartitionSelect(v);
            }
        });
        messagesButton = Utils.findRequiredView(source, R.id.p_messages, "method 'onPartitionSelect'");
        messagesButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPartitionSelect(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The field is copied and set to null first, so that a second call finds null and throws.
        ProfileFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Releases the fragment's reference to the text view.
        target.tvProfileInfo = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // into the fragment.
        newsButton.setOnClickListener(null);
        newsButton = null;
        commentsButton.setOnClickListener(null);
        commentsButton = null;
        feedButton.setOnClickListener(null);
        feedButton = null;
        savedButton.setOnClickListener(null);
        savedButton = null;
        scoresButton.setOnClickListener(null);
        scoresButton = null;
        strawberryButton.setOnClickListener(null);
        strawberryButton = null;
        messagesButton.setOnClickListener(null);
        messagesButton = null;
    }
}
