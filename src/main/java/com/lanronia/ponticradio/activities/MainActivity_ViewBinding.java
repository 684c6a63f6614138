/*
 * Connects MainActivity's annotated fields to views found under a source view, and sends
 * play-button clicks to onClicked through a debouncing listener. The constructor does every lookup
 * and fails if a required view is missing or of the wrong type. unbind later clears those fields
 * and the click listener, and can run only once.
 */
package com.lanronia.ponticradio.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanronia.ponticradio.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * Kept so unbind can detach the click listener from the play button after the activity's
     * fields are cleared.
     */
    private View view7f08014a;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The play button is found once, then both cast into trigger and given the click listener,
        // hence the combined field and method label used in error messages.
        view = Utils.findRequiredView(source, R.id.playButton, "field 'trigger' and method 'onClicked'");
        target.trigger = Utils.castView(view, R.id.playButton, "field 'trigger'", ImageButton.class);
        this.view7f08014a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClicked();
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'recyclerView'", RecyclerView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.name, "field 'textView'", TextView.class);
        target.textViewMeta = Utils.findRequiredViewAsType(source, R.id.metadedomena, "field 'textViewMeta'", TextView.class);
        target.Player = Utils.findRequiredView(source, R.id.player, "field 'Player'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.trigger = null;
        target.recyclerView = null;
        target.textView = null;
        target.textViewMeta = null;
        target.Player = null;

        this.view7f08014a.setOnClickListener(null);
        this.view7f08014a = null;
    }
}
