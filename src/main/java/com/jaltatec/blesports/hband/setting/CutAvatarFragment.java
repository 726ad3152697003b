/*
 * Turns a picked or photographed picture into the account avatar. Each button first asks for its
 * permission and then starts the album picker or the camera. onActivityResult decodes the result,
 * crops and scales it, saves it, and passes it on before the dialog closes. Any failure along the
 * way shows a short toast instead.
 */
package com.jaltatec.blesports.hband.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.PermissionUtil;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bottom dialog that takes a picture from the album or the camera, crops its centre square,
 * writes it as a PNG to LoginConfig.getAvatarPath() and hands it to the host activity, which
 * must implement OnGotAvatarListener.
 */
public class CutAvatarFragment extends AppCompatDialogFragment {
    private static final int REQ_ALBUM = 1;
    private static final int REQ_CAMERA = 2;
    /**
     * Side in pixels of the saved avatar, also the lower bound on the short side when decoding
     * album pictures.
     */
    private static final int AVATAR_SIZE = 200;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ButterKnife binds the click handlers to this inflated view, which the dialog then shows
        // as its content.
        View v = getActivity().getLayoutInflater().inflate(R.layout.hband_cut_avatar, null);
        ButterKnife.bind(this, v);
        Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        // Bottom gravity, zero padding and full width turn the dialog into a sheet along the lower
        // edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        dismiss();
    }

    @OnClick(R.id.from_photo)
    public void onAlbumBtnClicked() {
        // the avatar file lives on external storage
        PermissionUtil.with(this).requestStorgePermission(() -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQ_ALBUM);
        });
    }

    /**
     * The camera hands back its small preview bitmap, which is enough for an avatar.
     */
    @OnClick(R.id.from_camera)
    public void onCameraBtnClicked() {
        PermissionUtil.with(this).requestCameraPermission(
                () -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns quietly, without the failure toast.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap picture = null;
        try {
            // If neither branch yields a bitmap, for example a picked item without a URI or a
            // stream that does not decode, control falls through to the toast.
            if (requestCode == REQ_ALBUM && data.getData() != null) {
                picture = decodeAlbumPicture(data.getData());
            } else if (requestCode == REQ_CAMERA && data.getExtras() != null) {
                picture = (Bitmap) data.getExtras().get("data");
            }
            if (picture != null) {
                Bitmap avatar = cropSquare(picture);
                saveAvatar(avatar);
                BleSportsApplication.getInstance().setAvatarImage(avatar);
                ((OnGotAvatarListener) getActivity()).onGotAvatar(avatar);
                dismiss();
                return;
            }
        } catch (IOException e) {
            // Read and write errors are only logged; the user sees the toast below.
            L.e(e);
        }
        T.showShort(getActivity(), R.string.failed_try_later);
    }

    /**
     * Decodes at the largest power-of-two reduction that keeps the short side at AVATAR_SIZE or
     * more, so a large photo is never loaded whole.
     */
    private Bitmap decodeAlbumPicture(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            // This pass only fills outWidth and outHeight and consumes the stream, so the second
            // pass reopens the URI.
            BitmapFactory.decodeStream(in, null, options);
        }
        int shortSide = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Example: a 3000x4000 photo has short side 3000; 3000/2, /4 and /8 stay at 200 or more,
        // but 3000/16 = 187 does not, so inSampleSize is 8 and about 375x500 is decoded.
        while (shortSide / (options.inSampleSize * 2) >= AVATAR_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private Bitmap cropSquare(Bitmap picture) {
        int size = Math.min(picture.getWidth(), picture.getHeight());
        // Continuing the example, 375x500 gives size 375 and offsets 0 and 62, and the square is
        // then scaled to 200x200; smaller pictures are scaled up.
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2,
                (picture.getHeight() - size) / 2, size, size);
        return Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
    }

    private void saveAvatar(Bitmap avatar) throws IOException {
        File file = new File(LoginConfig.getAvatarPath());
        File dir = file.getParentFile();
        // Missing parent folders are created; if that fails, the IOException leads to the toast.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect; an existing file is
            // overwritten.
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public interface OnGotAvatarListener {
        void onGotAvatar(Bitmap avatar);
    }
}
