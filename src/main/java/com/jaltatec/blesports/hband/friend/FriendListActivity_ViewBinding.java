/*
 * Connects FriendListActivity to its layout. The constructors find the list, empty view, back
 * button and add button in the given root view, attach click listeners that call onBack and onAdd,
 * and load the no_comment string into NO_COMMENT. unbind undoes this once by clearing the fields
 * and listeners, and a second call throws IllegalStateException.
 */
package com.jaltatec.blesports.hband.friend;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class FriendListActivity_ViewBinding implements Unbinder {
    private FriendListActivity target;

    /**
     * The clickable views are kept so unbind can detach their listeners.
     */
    private View view2131296571;
    private View view2131296565;

    public FriendListActivity_ViewBinding(FriendListActivity target) {
        // Uses the window's decor view as the root, so this must run after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public FriendListActivity_ViewBinding(final FriendListActivity target, View source) {
        this.target = target;

        View view;
        target.listView = Utils.findRequiredViewAsType(source, R.id.lv_friend, "field 'listView'", ListView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBack'");
        view2131296571 = view;
        // Debouncing drops a second tap that follows too quickly, so a double tap does not finish
        // or open the dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_add, "method 'onAdd'");
        view2131296565 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdd();
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        target.NO_COMMENT = res.getString(R.string.no_comment);
    }

    @Override
    public void unbind() {
        FriendListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.emptyView = null;

        view2131296571.setOnClickListener(null);
        view2131296571 = null;
        view2131296565.setOnClickListener(null);
        view2131296565 = null;
    }
}
