/*
 * Connects DashBoardFragment to its view: it finds and casts the title, arrows, share button,
 * scroll view, device image, status text, friend icon and dim overlay. Four of these are
 * clickable, and each click goes through DebouncingOnClickListener to a method on the fragment.
 * The four viewNNN fields keep those clickable views so that unbind can remove their listeners
 * after it has set the fragment's fields to null.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class DashBoardFragment_ViewBinding implements Unbinder {
  private DashBoardFragment target;

  private View view2131296609;

  private View view2131296633;

  private View view2131296662;

  private View view2131296631;

  public DashBoardFragment_ViewBinding(final DashBoardFragment target, View source) {
    this.target = target;

    View view;
    // Views that are only displayed are found and cast in one call. Clickable views are found
    // first, then cast, then given a listener.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    // The left arrow calls onSwipeRight, and the right arrow below calls onSwipeLeft. The names
    // are crossed, so changing one mapping means checking the other.
    view = Utils.findRequiredView(source, R.id.iv_left_arrow, "field 'leftArrowBtn' and method 'onSwipeRight'");
    target.leftArrowBtn = Utils.castView(view, R.id.iv_left_arrow, "field 'leftArrowBtn'", ImageView.class);
    view2131296609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwipeRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right_arrow, "field 'rightArrowBtn' and method 'onSwipeLeft'");
    target.rightArrowBtn = Utils.castView(view, R.id.iv_right_arrow, "field 'rightArrowBtn'", ImageView.class);
    view2131296633 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwipeLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'shareBtn' and method 'onShareBtnClicked'");
    target.shareBtn = Utils.castView(view, R.id.iv_share, "field 'shareBtn'", ImageView.class);
    view2131296662 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareBtnClicked();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.deviceIv = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'deviceIv'", ImageView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'statusTv'", TextView.class);
    // A click on the friend icon calls onPopup.
    view = Utils.findRequiredView(source, R.id.iv_friend, "field 'friendIv' and method 'onPopup'");
    target.friendIv = Utils.castView(view, R.id.iv_friend, "field 'friendIv'", ImageView.class);
    view2131296631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPopup();
      }
    });
    // dimView is cast to ViewGroup, so the view with this id in the layout must be a ViewGroup or
    // a subclass of it.
    target.dimView = Utils.findRequiredViewAsType(source, R.id.dim_view, "field 'dimView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    DashBoardFragment target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftArrowBtn = null;
    target.rightArrowBtn = null;
    target.shareBtn = null;
    target.scrollView = null;
    target.deviceIv = null;
    target.statusTv = null;
    target.friendIv = null;
    target.dimView = null;

    // Each stored clickable view loses its listener and its reference, so the fragment is no
    // longer reachable through them.
    view2131296609.setOnClickListener(null);
    view2131296609 = null;
    view2131296633.setOnClickListener(null);
    view2131296633 = null;
    view2131296662.setOnClickListener(null);
    view2131296662 = null;
    view2131296631.setOnClickListener(null);
    view2131296631 = null;
  }
}
