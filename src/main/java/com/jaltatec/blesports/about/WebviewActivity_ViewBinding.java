/*
 * ButterKnife view binding for WebviewActivity: it looks up the title TextView into titleTv and
 * routes clicks on btn_back to onBack through a debouncing listener. unbind clears both, and a
 * second unbind throws.
 */
package com.jaltatec.blesports.about;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class WebviewActivity_ViewBinding implements Unbinder {
  private WebviewActivity target;

  private View btnBack;

  public WebviewActivity_ViewBinding(WebviewActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public WebviewActivity_ViewBinding(final WebviewActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    btnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    WebviewActivity target = this.target;
    // Clearing target first makes any later unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;

    btnBack.setOnClickListener(null);
    btnBack = null;
  }
}
