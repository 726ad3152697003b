/*
 * Binds the nick_name EditText of SetNicknameFragment after the base button wiring, and nulls it
 * on unbind before the base removes the button listeners.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class SetNicknameFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetNicknameFragment target;

  public SetNicknameFragment_ViewBinding(SetNicknameFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if nick_name is missing or is not an EditText.
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'nickname'", EditText.class);
  }

  @Override
  public void unbind() {
    SetNicknameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nickname = null;

    super.unbind();
  }
}
