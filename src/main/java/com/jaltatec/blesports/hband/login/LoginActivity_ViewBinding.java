/*
 * Connects LoginActivity to its layout for ButterKnife. The constructor looks up the three input
 * views by id and stores them in the activity's fields, then gives each of the five buttons a
 * click listener that forwards to the matching handler. The button views are kept in fields so
 * unbind can detach their listeners. unbind clears the activity's fields and the listeners and may
 * run only once; a second call throws IllegalStateException.
 */
package com.jaltatec.blesports.hband.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view2131689958;

  private View view2131689959;

  private View view2131689960;

  private View view2131689962;

  private View view2131689963;

  /**
   * Uses the window's decor view as the root for every lookup, so the activity's layout must
   * already be set.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, if the id is missing or the view has a
    // different type.
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.mail_address, "field 'emailEt'", EditText.class);
    target.pwdEt = Utils.findRequiredViewAsType(source, R.id.pwd, "field 'pwdEt'", EditText.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ignore_login, "method 'onIgnoreLogin'");
    view2131689958 = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled, so a
    // fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIgnoreLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in, "method 'onSignIn'");
    view2131689959 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "method 'onSignUp'");
    view2131689960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_pwd, "method 'onForgotPwd'");
    view2131689962 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_protocol, "method 'onUserProtocol'");
    view2131689963 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserProtocol();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Because target is nulled right after this check, a repeated unbind fails here instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEt = null;
    target.pwdEt = null;
    target.checkBox = null;

    // Detaching each listener drops its reference to the activity.
    view2131689958.setOnClickListener(null);
    view2131689958 = null;
    view2131689959.setOnClickListener(null);
    view2131689959 = null;
    view2131689960.setOnClickListener(null);
    view2131689960 = null;
    view2131689962.setOnClickListener(null);
    view2131689962 = null;
    view2131689963.setOnClickListener(null);
    view2131689963 = null;
  }
}
