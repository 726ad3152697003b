/*
 * Binds SignupActivity's sign-up form: the constructor looks up five required form views by id
 * into the activity's fields, then connects the gender row, back button and sign-up button to
 * onGender, onBack and onSignUp. The three clickable views are kept in fields so unbind can detach
 * their listeners, and unbind may run only once.
 */
package com.jaltatec.blesports.hband.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class SignupActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private SignupActivity target;

  private View view2131689971;

  private View view2131689973;

  private View view2131689974;

  /**
   * Searches the whole window, so setContentView must have run before this.
   */
  public SignupActivity_ViewBinding(SignupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.mail_address, "field 'emailEt'", EditText.class);
    target.pwdEt = Utils.findRequiredViewAsType(source, R.id.pwd, "field 'pwdEt'", EditText.class);
    target.pwdConfirmEt = Utils.findRequiredViewAsType(source, R.id.pwd_confirm, "field 'pwdConfirmEt'", EditText.class);
    target.nicknameEt = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'nicknameEt'", EditText.class);
    target.genderTv = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'genderTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_gender, "method 'onGender'");
    view2131689971 = view;
    // The debouncing listener drops further clicks until its posted reset runs, so a double tap
    // reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGender();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    view2131689973 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "method 'onSignUp'");
    view2131689974 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUp();
      }
    });
  }

  @Override
  public void unbind() {
    SignupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated call throws instead of running again.
    this.target = null;

    target.emailEt = null;
    target.pwdEt = null;
    target.pwdConfirmEt = null;
    target.nicknameEt = null;
    target.genderTv = null;

    // The listeners capture the activity, so they are removed along with the view references.
    view2131689971.setOnClickListener(null);
    view2131689971 = null;
    view2131689973.setOnClickListener(null);
    view2131689973 = null;
    view2131689974.setOnClickListener(null);
    view2131689974 = null;
  }
}
