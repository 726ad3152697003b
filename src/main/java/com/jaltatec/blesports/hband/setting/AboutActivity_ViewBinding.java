/*
 * Binds AboutActivity to its layout. The constructor finds the version text view and four
 * clickable rows by id, keeps each row in a field so it can be detached later, and sends its
 * clicks to the matching activity method. unbind undoes this exactly once, clearing the activity's
 * field, every listener and every stored view.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View itemHelpView;
  private View itemProtocolView;
  private View itemFeedbackView;
  private View btnBackView;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set.
   */
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws IllegalStateException naming the field or method when the id
    // is missing or, for the typed lookup, when the view has the wrong class.
    target.appVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'appVersionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_help, "method 'onItemHelp'");
    itemHelpView = view;
    // Debounced: a second tap that comes before the main thread re-enables clicks is dropped, so a
    // quick double tap on help starts the web view once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_protocol, "method 'onItemProtocol'");
    itemProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemProtocol();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_feedback, "method 'onItemFeedback'");
    itemFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // Copying target to a local and then nulling the field makes a second unbind throw instead of
    // touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appVersionTv = null;

    itemHelpView.setOnClickListener(null);
    itemHelpView = null;
    itemProtocolView.setOnClickListener(null);
    itemProtocolView = null;
    itemFeedbackView.setOnClickListener(null);
    itemFeedbackView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
