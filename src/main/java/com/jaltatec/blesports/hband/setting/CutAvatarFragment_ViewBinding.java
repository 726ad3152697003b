/*
 * Wires the avatar fragment's cancel, album and camera buttons to onCancel, onAlbumBtnClicked and
 * onCameraBtnClicked, and keeps each button so unbind can detach its listener. The only
 * constructor takes an explicit root view, so the caller must pass the fragment's inflated layout.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class CutAvatarFragment_ViewBinding implements Unbinder {
  private CutAvatarFragment target;

  private View btnCancelView;
  private View fromPhotoView;
  private View fromCameraView;

  /**
   * Assigns no field of the fragment; the three buttons only get debounced click handlers that
   * call the fragment.
   */
  public CutAvatarFragment_ViewBinding(final CutAvatarFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.from_photo, "method 'onAlbumBtnClicked'");
    fromPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.from_camera, "method 'onCameraBtnClicked'");
    fromCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws; after the first call the three buttons have no listeners and are
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    fromPhotoView.setOnClickListener(null);
    fromPhotoView = null;
    fromCameraView.setOnClickListener(null);
    fromCameraView = null;
  }
}
