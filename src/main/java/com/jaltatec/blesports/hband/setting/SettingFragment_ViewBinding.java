/*
 * Binds the settings fragment's views and click handlers to a SettingFragment, and later undoes
 * that binding. The constructor looks up each view by id under the given root. It stores the typed
 * views straight into the fragment's fields and wires header and row clicks to the fragment's
 * handler methods through debouncing listeners. Every view that gets a listener is also kept in a
 * private field so that unbind can detach it. unbind may run only once, and after it the
 * fragment's bound fields are null.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second call is detected.
   */
  private SettingFragment target;

  /**
   * These views are kept only so unbind can clear their click listeners. The fragment has no field
   * of its own for the item_device, item_target, item_rank, item_unit, item_about and item_friend
   * rows.
   */
  private View nickNameView;
  private View avatarView;
  private View itemWechatView;
  private View itemDeviceView;
  private View itemTargetView;
  private View itemRankView;
  private View itemUnitView;
  private View itemAboutView;
  private View itemFriendView;

  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if tv_username is absent under source, so a
    // layout without it fails at binding time rather than at click time.
    view = Utils.findRequiredView(source, R.id.tv_username, "field 'nickNameTv' and method 'onUsernameClicked'");
    target.nickNameTv = Utils.castView(view, R.id.tv_username, "field 'nickNameTv'", TextView.class);
    nickNameView = view;
    // The debouncing listener drops extra clicks that arrive before the first one has been
    // handled, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUsernameClicked();
      }
    });
    // These views are bound as fields only; none gets a click handler, so nothing is kept for
    // unbind.
    target.deviceNameTv = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'deviceNameTv'", TextView.class);
    target.targetValueTv = Utils.findRequiredViewAsType(source, R.id.tv_target_value, "field 'targetValueTv'", TextView.class);
    // batteryView is cast to TextView, so the layout's batteryView must be a TextView or binding
    // fails.
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryView, "field 'batteryView'", TextView.class);
    target.unitTv = Utils.findRequiredViewAsType(source, R.id.tv_unit_value, "field 'unitTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_head, "field 'avatarIv' and method 'onHeadIconClicked'");
    target.avatarIv = Utils.castView(view, R.id.iv_head, "field 'avatarIv'", ImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeadIconClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_wechat, "field 'itemWechat' and method 'onItemWechatClicked'");
    // Stored as a plain View, with no cast.
    target.itemWechat = view;
    itemWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemWechatClicked();
      }
    });
    target.deviceIv = Utils.findRequiredViewAsType(source, R.id.icon_device, "field 'deviceIv'", ImageView.class);
    // This row has no field on the fragment; only its listener is bound.
    view = Utils.findRequiredView(source, R.id.item_device, "method 'onItemDeviceClicked'");
    itemDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemDeviceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_target, "method 'onItemTargetClicked'");
    itemTargetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemTargetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_rank, "method 'onItemRankClicked'");
    itemRankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemRankClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_unit, "method 'onItemUnitClicked'");
    itemUnitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemUnitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_about, "method 'onItemAboutClicked'");
    itemAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemAboutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_friend, "method 'onItemFriendClicked'");
    itemFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemFriendClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // Reading target into a local before clearing the field lets the method detect a repeat call
    // and still reach the fragment below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields drops its references to the old view tree.
    target.nickNameTv = null;
    target.deviceNameTv = null;
    target.targetValueTv = null;
    target.batteryView = null;
    target.unitTv = null;
    target.avatarIv = null;
    target.itemWechat = null;
    target.deviceIv = null;

    // Each listener reaches the fragment through target, so it is removed before the view
    // reference is dropped.
    nickNameView.setOnClickListener(null);
    nickNameView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    itemWechatView.setOnClickListener(null);
    itemWechatView = null;
    itemDeviceView.setOnClickListener(null);
    itemDeviceView = null;
    itemTargetView.setOnClickListener(null);
    itemTargetView = null;
    itemRankView.setOnClickListener(null);
    itemRankView = null;
    itemUnitView.setOnClickListener(null);
    itemUnitView = null;
    itemAboutView.setOnClickListener(null);
    itemAboutView = null;
    itemFriendView.setOnClickListener(null);
    itemFriendView = null;
  }
}
