/*
 * Connects FriendDialogFragment's annotated fields and click methods to views in the inflated
 * layout, and undoes the connection in unbind. The constructor looks up each required view, and
 * the Utils lookup fails if a view is absent or of the wrong type. It attaches debounced listeners
 * to the OK and cancel buttons. Both button views are kept so unbind can remove those listeners.
 */
package com.jaltatec.blesports.hband.friend;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class FriendDialogFragment_ViewBinding implements Unbinder {
    private FriendDialogFragment target;

    /**
     * Held only so unbind can detach the click listeners.
     */
    private View view2131296364;
    private View view2131296359;

    public FriendDialogFragment_ViewBinding(final FriendDialogFragment target, View source) {
        this.target = target;

        View view;
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
        target.warnMsgTv = Utils.findRequiredViewAsType(source, R.id.tv_warn_msg, "field 'warnMsgTv'", TextView.class);
        target.inputEt = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'inputEt'", EditText.class);
        target.confirmView = Utils.findRequiredViewAsType(source, R.id.style_confirm, "field 'confirmView'", TextView.class);
        target.inputView = Utils.findRequiredView(source, R.id.style_input, "field 'inputView'");
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'okBtn' and method 'onOK'");
        target.okBtn = Utils.castView(view, R.id.btn_ok, "field 'okBtn'", TextView.class);
        view2131296364 = view;
        // DebouncingOnClickListener collapses clicks that arrive before the main thread next runs
        // into one onOK call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOK();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'cancelBtn' and method 'onCancel'");
        target.cancelBtn = Utils.castView(view, R.id.btn_cancel, "field 'cancelBtn'", TextView.class);
        view2131296359 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
    }

    @Override
    public void unbind() {
        FriendDialogFragment target = this.target;
        // target is cleared first, so a second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.warnMsgTv = null;
        target.inputEt = null;
        target.confirmView = null;
        target.inputView = null;
        target.okBtn = null;
        target.cancelBtn = null;

        view2131296364.setOnClickListener(null);
        view2131296364 = null;
        view2131296359.setOnClickListener(null);
        view2131296359 = null;
    }
}
