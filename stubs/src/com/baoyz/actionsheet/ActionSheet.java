// Stand-in for the ActionSheet library: a dialog fragment showing a column of buttons and a cancel button at the bottom of the screen.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * In this stub the sheet is a dialog pinned to the bottom of the window, with no slide-in
 * animation. The library's ActionSheet is a plain Fragment that adds its own overlay view.
 */
public class ActionSheet extends DialogFragment {
    private ActionSheetListener listener;
    private boolean cancelled = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        String[] others = args.getStringArray("others");
        for (int i = 0; others != null && i < others.length; i++) {
            final int index = i;
            column.addView(button(others[i], v -> {
                cancelled = false;
                if (listener != null) listener.onOtherButtonClick(this, index);
                dismiss();
            }));
        }
        column.addView(button(args.getString("cancel"), v -> dismiss()));

        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(column);
        dialog.setCanceledOnTouchOutside(args.getBoolean("cancelableOnTouchOutside"));
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private Button button(String text, android.view.View.OnClickListener onClick) {
        Button b = new Button(requireContext());
        b.setText(text);
        b.setAllCaps(false);
        b.setOnClickListener(onClick);
        return b;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss(this, cancelled);
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelTitle;
        private String[] otherTitles;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(int resId) {
            cancelTitle = context.getString(resId);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString("cancel", cancelTitle);
            args.putStringArray("others", otherTitles);
            args.putBoolean("cancelableOnTouchOutside", cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.listener = listener;
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
