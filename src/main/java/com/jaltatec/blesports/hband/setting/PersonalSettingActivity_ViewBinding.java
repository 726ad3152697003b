/*
 * Binds PersonalSettingActivity to its layout. Five profile text views are found and assigned to
 * the activity's fields, and the avatar image is both assigned and made clickable. Seven more rows
 * or buttons get click listeners that call the matching handler. Each clickable view is kept in a
 * field so unbind can detach it, and unbind runs once, clearing the activity's fields, the
 * listeners and the stored views.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class PersonalSettingActivity_ViewBinding implements Unbinder {
  private PersonalSettingActivity target;

  private View headIvView;
  private View itemNicknameView;
  private View itemGenderView;
  private View itemBirthdayView;
  private View itemWeightView;
  private View itemHeightView;
  private View btnBackView;
  private View logoutView;

  /**
   * Searches from the window's decor view, so the activity's content view must be set before this
   * runs.
   */
  public PersonalSettingActivity_ViewBinding(PersonalSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PersonalSettingActivity_ViewBinding(final PersonalSettingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field when the id is missing or the view
    // is not a TextView, so a layout change shows up at bind time.
    target.nicknameTv = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'nicknameTv'", TextView.class);
    target.genderTv = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'genderTv'", TextView.class);
    target.birthdayTv = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'birthdayTv'", TextView.class);
    target.weightTv = Utils.findRequiredViewAsType(source, R.id.tv_weight, "field 'weightTv'", TextView.class);
    target.heightTv = Utils.findRequiredViewAsType(source, R.id.tv_height, "field 'heightTv'", TextView.class);
    // iv_head is found once and plays two roles: castView assigns it to headIv as an ImageView,
    // and the same view gets the avatar click listener.
    view = Utils.findRequiredView(source, R.id.iv_head, "field 'headIv' and method 'onHeadIconClicked'");
    target.headIv = Utils.castView(view, R.id.iv_head, "field 'headIv'", ImageView.class);
    headIvView = view;
    // Debounced: a quick second tap before the main thread re-enables clicks is dropped, so one
    // double tap opens a single CutAvatarFragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeadIconClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_nickname, "method 'onItemNicknameClicked'");
    itemNicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemNicknameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_gender, "method 'onItemGenderClicked'");
    itemGenderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemGenderClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_birthday, "method 'onItemBirthdayClicked'");
    itemBirthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemBirthdayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_weight, "method 'onItemWeightClicked'");
    itemWeightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemWeightClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_height, "method 'onItemHeightClicked'");
    itemHeightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemHeightClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackBtnClicked'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackBtnClicked();
      }
    });
    // Logout is debounced like the other rows, so a double tap runs onLogout once instead of
    // starting the login screen twice.
    view = Utils.findRequiredView(source, R.id.logout, "method 'onLogout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
  }

  @Override
  public void unbind() {
    PersonalSettingActivity target = this.target;
    // Copying target to a local and nulling the field first makes a second unbind throw instead of
    // touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // headIv is cleared here as a field and again below as the stored click view; both point to
    // the same iv_head view.
    target.nicknameTv = null;
    target.genderTv = null;
    target.birthdayTv = null;
    target.weightTv = null;
    target.heightTv = null;
    target.headIv = null;

    headIvView.setOnClickListener(null);
    headIvView = null;
    itemNicknameView.setOnClickListener(null);
    itemNicknameView = null;
    itemGenderView.setOnClickListener(null);
    itemGenderView = null;
    itemBirthdayView.setOnClickListener(null);
    itemBirthdayView = null;
    itemWeightView.setOnClickListener(null);
    itemWeightView = null;
    itemHeightView.setOnClickListener(null);
    itemHeightView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
