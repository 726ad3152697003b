/*
 * Binds ResetPwdActivity's three EditText fields and two buttons by id when the activity calls
 * ButterKnife.bind, forwarding reset and back clicks to onResetPwd and onBack through debouncing
 * listeners. unbind reverses this once: it nulls the fields, detaches both listeners and throws
 * IllegalStateException if called again.
 */
package com.jaltatec.blesports.hband.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class ResetPwdActivity_ViewBinding implements Unbinder {
  private ResetPwdActivity target;

  private View view2131689966;

  private View view2131689967;

  /**
   * The decor view is the lookup root, so this must run after setContentView.
   */
  public ResetPwdActivity_ViewBinding(ResetPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResetPwdActivity_ViewBinding(final ResetPwdActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the id is absent or the view is not an
    // EditText.
    target.mail = Utils.findRequiredViewAsType(source, R.id.mail_address, "field 'mail'", EditText.class);
    target.pwd = Utils.findRequiredViewAsType(source, R.id.pwd, "field 'pwd'", EditText.class);
    target.pwdConfirm = Utils.findRequiredViewAsType(source, R.id.pwd_confirm, "field 'pwdConfirm'", EditText.class);
    view = Utils.findRequiredView(source, R.id.reset_pwd, "method 'onResetPwd'");
    view2131689966 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    view2131689967 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    ResetPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mail = null;
    target.pwd = null;
    target.pwdConfirm = null;

    view2131689966.setOnClickListener(null);
    view2131689966 = null;
    view2131689967.setOnClickListener(null);
    view2131689967 = null;
  }
}
