/*
 * Base for bottom-anchored setting dialogs with OK and Cancel buttons. onCreateDialog inflates the
 * shared frame, puts the subclass's layout from getPickerLayout into its container, binds views
 * and only then calls initPicker, so subclasses can use their bound views there. OK calls
 * savePicker. Only a true result reports requestCode to the listener and dismisses; false keeps
 * the dialog open, and a subclass may later finish through setSucceed.
 */
package com.jaltatec.blesports.hband.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.zhy.L;

public abstract class SetBaseFragment extends AppCompatDialogFragment {
    /**
     * Handed back unchanged to the listener, so one listener can tell several dialogs apart.
     */
    protected int requestCode;
    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Used when the framework recreates the fragment, leaving requestCode 0 and no listener until
     * setListener is called.
     */
    public SetBaseFragment() {
    }

    public SetBaseFragment(int requestCode, Listener listener) {
        this.requestCode = requestCode;
        mListener = listener;
    }


    public Dialog onCreateDialog(Bundle savedInstanceState) {
        L.c();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.hband_set_base, null);
        ViewGroup pickerContainer = (ViewGroup) v.findViewById(R.id.picker_container);
        // The picker is attached under v before binding, so ButterKnife finds the subclass's views
        // as well as the buttons.
        inflater.inflate(getPickerLayout(), pickerContainer);
        ButterKnife.bind(this, v);
        initPicker();
        return createDialog(v);
    }

    protected Dialog createDialog(View v) {
        Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor padding together with MATCH_PARENT width lets the dialog span the
        // whole screen width at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    @OnClick(R.id.btn_ok)
    public void onOK() {
        if (!savePicker()) return;

        setSucceed();
    }

    protected void setSucceed() {
        // With no listener the callback is skipped, but the dialog still closes.
        if (mListener != null) mListener.onValueChanged(requestCode);
        getDialog().dismiss();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        getDialog().dismiss();
    }

    protected abstract int getPickerLayout();

    protected abstract void initPicker();

    protected abstract boolean savePicker();


    public interface Listener {
        public void onValueChanged(int requestCode);
    }
}
