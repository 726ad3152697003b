/*
 * Runs a camera screen that shows a live preview on a SurfaceView and takes photos with an
 * optional 2 s or 10 s countdown and a burst of 1, 3, 5 or 10 shots. It can also switch cameras,
 * cycle the flash mode, share the last photo and open it in a viewer. Shutter taps,
 * ACTION_TAKE_PICTURE messages to mHandler and the local BROADCAST_TAKE_PICTURE broadcast all end
 * in doShutter, which ticks once a second on mHandler, beeping and then calling takePicture.
 * Autofocus then leads to onPictureTaken, which saves each shot on a SavePictureThread and shoots
 * again until the burst count is reached. The camera is opened when the surface is created or on
 * resume and released in onStop, and the four user settings are kept across recreation in the
 * saved-state bundle and applied again each time a camera opens.
 */
package org.hh.cameraremote;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.library.utils.zhy.L;

import java.io.File;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback,
        Camera.PreviewCallback, MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Message codes handled by mHandler: 1 runs the shutter sequence, 2 switches camera, and 3
     * carries a Bitmap in msg.obj for the thumbnail button.
     */
    public static final int ACTION_EXTRACT_THUMBNAIL = 3;
    public static final int ACTION_REVERSE_CAMERA = 2;
    public static final int ACTION_TAKE_PICTURE = 1;
    public static final String BROADCAST_TAKE_PICTURE = "reomotecamera.takepicture";
    /**
     * Read once when the class loads; doReverseCamera cycles cameraId through 0 to CAMERA_COUNT -
     * 1.
     */
    private static final int CAMERA_COUNT = Camera.getNumberOfCameras();
    /**
     * Flash indices 0 to 2 are cycled by doFlashLight and mapped to Camera.Parameters flash
     * strings in setFlashMode.
     */
    private static final int FLASH_MODE_AUTO = 2;
    private static final int FLASH_MODE_COUNT = 3;
    private static final int FLASH_MODE_OFF = 0;
    private static final int FLASH_MODE_ON = 1;
    private static final int SNAP_10_TIME = 10;
    private static final int SNAP_1_TIME = 1;
    private static final int SNAP_3_TIME = 3;
    private static final int SNAP_5_TIME = 5;
    /**
     * Snap type indices 0 to 3 are cycled by doSnapCount and mapped by setSnapType to burst sizes
     * 1, 3, 5 and 10 held in snapTime.
     */
    private static final int SNAP_TYPE_1 = 0;
    private static final int SNAP_TYPE_10 = 3;
    private static final int SNAP_TYPE_3 = 1;
    private static final int SNAP_TYPE_5 = 2;
    private static final int SNAP_TYPE_COUNT = 4;
    private static final String STATE_CAMERA_ID = "cameraId";
    private static final String STATE_FLASH_MODE = "flash";
    private static final String STATE_SNAP_TYPE = "snap";
    private static final String STATE_TIMER = "timer";
    /**
     * Timer indices 0 to 2 are mapped by setTimer to time_delay values of 0, DELAY_2S and
     * DELAY_10S.
     */
    private static final int TIMER_10S = 2;
    private static final int TIMER_2S = 1;
    private static final int TIMER_COUNT = 3;
    private static final int TIMER_OFF = 0;
    private static final int DELAY_10S = 10000;
    private static final int DELAY_2S = 2000;
    private AudioManager audioManager;
    private int beep4xSoundId;
    /**
     * Counts the one-second ticks of the current shutter sequence in doShutter and is reset to 0
     * when the sequence ends.
     */
    private int beepCount;
    private int beepSoundId;
    private Camera camera;
    private MediaScannerConnection conn;
    private ImageButton flashBtn;
    private SurfaceHolder holder;
    private boolean isBeep4xSoundLoaded;
    private boolean isBeepSoundLoaded;
    /**
     * Keeps startPreview and stopPreview from calling the camera twice in a row.
     */
    private boolean isPreviewRunning;
    private boolean isSecondAnimation;
    private OrientationEventListener orientationListener;
    private File pictureFile;
    private ImageView rotateImage;
    private String scanPath;
    private ImageButton snapBtn;
    /**
     * snapCount counts the shots of the current burst, and snapTime is the burst size that
     * onPictureTaken compares it against.
     */
    private int snapCount;
    private int snapTime;
    private SoundPool sndPool;
    private SurfaceView surfaceView;
    private ImageButton thumbnailBtn;
    private ImageView timerAnimView;
    private AnimationDrawable timerAnimdrawable;
    private ImageButton timerBtn;
    /**
     * timer is the index chosen by the user, and time_delay is its delay in milliseconds, kept in
     * step by setTimer.
     */
    private int timer = TIMER_OFF, time_delay = 0;
    private int cameraId = 0;
    private int flashMode = FLASH_MODE_AUTO;
    private int snapType = SNAP_TYPE_1;

    /**
     * Routes a tap by view id to its action; any id not listed here is ignored.
     */
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ib_facebook) {
            doFacebook();
        } else if (id == R.id.ib_flash) {
            doFlashLight();
        } else if (id == R.id.ib_snap) {
            doSnapCount();
        } else if (id == R.id.ib_switch) {
            doReverseCamera();
        } else if (id == R.id.ib_shutter) {
            doShutter();
        } else if (id == R.id.ib_timer) {
            doTimer();
        } else if (id == R.id.ib_thumbnail) {
            doThumbnail();
        }
    }

    private void doThumbnail() {
        L.c();
        if (pictureFile == null) {
            // With no photo taken this session, the first entry returned by listFiles is used
            // (File.listFiles guarantees no order), and the directory itself is used when it is
            // empty or unreadable.
            File[] files = CameraUtil.getPictureDirectory().listFiles();
            if(files != null && files.length > 0){
                pictureFile = files[0];                
            }else{
                pictureFile = CameraUtil.getPictureDirectory();
            }
        }
        // The chosen file is scanned first; onScanCompleted then opens it in a viewer.
        startScan();
    }

    /**
     * Whatever the request or result code, this opens the current pictureFile in an image viewer.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(pictureFile);
        intent.setDataAndType(uri, "image/*");
        this.startActivity(intent);
    }

    private void doTimer() {
        // Steps through 0, 1, 2 and back to 0.
        timer = ++timer % TIMER_COUNT;
        setTimer(timer);
    }

    private void setTimer(int i) {
        switch (i) {
        case TIMER_OFF:
            time_delay = 0;
            timerBtn.setBackgroundResource(R.drawable.icon_timer_off);
            break;
        case TIMER_2S:
            time_delay = DELAY_2S;
            timerBtn.setBackgroundResource(R.drawable.icon_timer_2s);
            break;
        case TIMER_10S:
            time_delay = DELAY_10S;
            timerBtn.setBackgroundResource(R.drawable.icon_timer_10s);
            break;
        }
    }

    private void doShutter() {
        startTimerAnimate();
        // Whole seconds of delay: 0, 2 or 10.
        final int delaySeconds = time_delay / 1000;
        Runnable run = new Runnable() {

            @Override
            public void run() {
                beepCount++;
                if (beepCount == delaySeconds + 2) {
                    mHandler.removeCallbacks(this);
                    beepCount = 0;
                    return;
                }

                if (time_delay != 0 && beepCount < delaySeconds) {
                    playSound(beepSoundId);
                } else if (time_delay != 0 && beepCount == delaySeconds) {
                    playSound(beep4xSoundId);
                } else {
                    takePicture();
                }
                // The next tick is scheduled for one second later; the sequence ends only through
                // the early return above.
                mHandler.postDelayed(this, 1000L);
            }
        };
        // The first tick runs at once on mHandler's thread rather than inside the click handler.
        mHandler.post(run);
    }

    /**
     * The shot follows the autofocus, also when focusing failed, so a scene that never comes into
     * focus is still shot. With the camera released (after onStop) nothing is shot.
     */
    private void takePicture() {
        if (camera == null) {
            return;
        }
        startShutterAnimation();
        camera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera c) {
                if (L.isDebug) {
                    L.i("onAutoFocus");
                }
                if (success) {
                    // The JPEG arrives in this activity's onPictureTaken; no shutter or raw
                    // callbacks are passed.
                    c.takePicture(null, null, CameraActivity.this);
                } else {
                    if (L.isDebug) {
                        L.w("onAutoFocus: failed.");
                    }
                    c.takePicture(null, null, CameraActivity.this);
                }
            }

        });
    }

    private void startTimerAnimate() {
        // Only the 2 s and 10 s timers have a countdown animation; with the timer off the view is
        // left unchanged.
        switch (timer) {
        case TIMER_2S:
            timerAnimdrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_2s);
            break;
        case TIMER_10S:
            timerAnimdrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_10s);
            break;
        }
        if (timer != TIMER_OFF) {
            timerAnimView.setImageDrawable(timerAnimdrawable);
            timerAnimdrawable.start();
        }
    }

    private void doReverseCamera() {
        // With a single camera, cameraId stays 0 and the camera is not reopened.
        if (CAMERA_COUNT == 1) {
            Toast.makeText(this, "Only one camera,cant't reverse.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs before cameraId changes, so the image it shows matches the camera being left.
        startReverseAnimation();
        // With two cameras this alternates 0, 1, 0.
        cameraId = ++cameraId % CAMERA_COUNT;

        // initCamera releases the old camera and opens the new one, and the preview has to be
        // bound to the surface again.
        initCamera();
        setPreviewAndStart(holder);
    }

    private void startReverseAnimation() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_reverse);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The image is cleared once the turn ends, so it only shows while the animation
                // runs.
                rotateImage.setBackgroundResource(0);
            }
        });
        rotateImage.setAnimation(rotateAnimation);
        if (cameraId == 0) {
            rotateImage.setBackgroundResource(R.drawable.reverse);
        } else {
            rotateImage.setBackgroundResource(R.drawable.reverse1);
        }
        rotateImage.startAnimation(rotateAnimation);// start animation
    }

    private void startShutterAnimation() {
        // Plays with each shot; like the reverse animation, it picks its image by cameraId and
        // clears it at the end.
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shutter);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotateImage.setBackgroundResource(0);
            }
        });
        rotateImage.setAnimation(rotateAnimation);
        if (cameraId == 0) {
            rotateImage.setBackgroundResource(R.drawable.shutter);
        } else {
            rotateImage.setBackgroundResource(R.drawable.shutter1);
        }
        rotateImage.startAnimation(rotateAnimation);// start animation
    }

    private void doSnapCount() {

        // Steps through snap types 0 to 3 and wraps back to 0.
        snapType = ++snapType % SNAP_TYPE_COUNT;
        setSnapType(snapType);
    }

    private void setSnapType(int i) {
        switch (i) {
        case SNAP_TYPE_1:
            snapTime = SNAP_1_TIME;
            snapBtn.setBackgroundResource(R.drawable.snap_1);
            break;
        case SNAP_TYPE_3:
            snapTime = SNAP_3_TIME;
            snapBtn.setBackgroundResource(R.drawable.snap_3);
            break;
        case SNAP_TYPE_5:
            snapTime = SNAP_5_TIME;
            snapBtn.setBackgroundResource(R.drawable.snap_5);
            break;
        case SNAP_TYPE_10:
            snapTime = SNAP_10_TIME;
            snapBtn.setBackgroundResource(R.drawable.snap_10);
            break;
        }
    }

    private void doFlashLight() {
        // Camera id 1 is treated as having no flash, so flashMode stays as it was.
        if (cameraId == 1) {
            Toast.makeText(this, "Front camera have no flash light.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Steps through off, on, auto and back to off.
        flashMode = ++flashMode % FLASH_MODE_COUNT;
        setFlashMode(flashMode);
    }

    private void doFacebook() {
        // Sharing needs a photo taken or chosen in this session; otherwise only a toast is shown.
        if (pictureFile == null) {
            Toast.makeText(this, "Take picture first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // An ACTION_SEND intent with the file in EXTRA_STREAM lets the user pick any app that
        // accepts JPEG images.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(pictureFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.c();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        // The four settings are restored before init, so the initCamera run that follows
        // surfaceCreated applies them.
        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getInt(STATE_CAMERA_ID);
            flashMode = savedInstanceState.getInt(STATE_FLASH_MODE);
            timer = savedInstanceState.getInt(STATE_TIMER);
            snapType = savedInstanceState.getInt(STATE_SNAP_TYPE);
            if (L.isDebug) {
                L.d("onCreate: flashMode=%d, snapType=%d, timer=%d, cameraId=%d", flashMode, snapType, timer, cameraId);
            }
        }

        // Views are looked up before the surface callback is added, because initCamera, reached
        // through surfaceCreated, sets the button icons.
        init();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();

    }

    private void init() {

        initView();
        initSurface();
        initSoundPool();
    }

    private void initSoundPool() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Allows up to three sounds at once on the music stream.
        sndPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        sndPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (L.isDebug) {
                    L.i("onLoadComplete : sampleId=" + sampleId);
                }
                // A status of 0 means the sample loaded; only then are the matching flags set, and
                // playSound checks them.
                if (soundPool != null
                        && status == 0) {
                    if (sampleId == beep4xSoundId) {
                        isBeep4xSoundLoaded = true;
                    }
                    if (sampleId == beepSoundId) {
                        isBeepSoundLoaded = true;
                    }
                }
            }

        });
        loadSound();
    }

    /**
     * Plays a sound only after it has finished loading; an earlier call is dropped, so an early
     * countdown tick can be silent.
     */
    private void playSound(int soundId, int loop) {
        if (!isSoundLoaded(soundId)) {
            if (L.isDebug) {
                L.w("sound(soundId=" + soundId + ") load is not completed.");
            }
            return;
        }
        // Volume is the music stream's current level relative to its maximum. For example, 7 of 15
        // gives about 0.47 on both channels.
        float volumnCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumnMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volnumRatio = volumnCurrent / volumnMax;
        sndPool.play(soundId, volnumRatio, volnumRatio, 1, loop, 1.0f);
    }

    private void playSound(int soundId) {
        playSound(soundId, 0);
    }

    private void playBeepSound(int loop) {
        playSound(beepSoundId, loop);
    }

    private void playBeep4xSound(int loop) {
        playSound(beep4xSoundId, loop);
    }

    /**
     * True only for the two known sample ids whose loads have completed.
     */
    private boolean isSoundLoaded(int soundId) {
        return soundId == beep4xSoundId && isBeep4xSoundLoaded
                || soundId == beepSoundId && isBeepSoundLoaded;
    }

    private void loadSound() {
        // The ids returned here are matched against the sampleId passed to the load listener.
        beep4xSoundId = sndPool.load(this, R.raw.beepx4, 1);
        beepSoundId = sndPool.load(this, R.raw.beep, 1);
    }

    private void initSurface() {
        if (L.isDebug) {
            L.i("initSurface:");
        }
        surfaceView = findViewById(R.id.sv_camera);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    private void initView() {
        flashBtn = findViewById(R.id.ib_flash);
        timerBtn = findViewById(R.id.ib_timer);
        timerAnimView = findViewById(R.id.iv_anim_timer);
        thumbnailBtn = findViewById(R.id.ib_thumbnail);
        rotateImage = findViewById(R.id.iv_anim_reverse);
        snapBtn = findViewById(R.id.ib_snap);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (L.isDebug) {
            L.i("surfaceCreated");
        }
        initCamera();
    }

    /**
     * Runs from surfaceCreated, from initWhenNeeded when no camera is held, and when switching
     * cameras.
     */
    private void initCamera() {
        if (L.isDebug) {
            L.i("initCamera:");
        }
        boolean open = openCamera(cameraId);
        if (open) {
            if (L.isDebug) {
                L.i("initCamera: camera(id=" + cameraId + ") opened");
            }
            // Every newly opened camera gets its display orientation, flash setting and button
            // icons from the current fields, since camera parameters do not carry over between
            // opens.
            CameraUtil.setCameraDisplayOrientation(this, cameraId, camera);
            setFlashMode(flashMode);
            setTimer(timer);
            setSnapType(snapType);
        }
    }

    private boolean openCamera(int id) {
        // Releases any camera already held, so at most one is open at a time.
        killCamera();
        camera = Camera.open(id);
        return camera != null;
    }

    /**
     * start preview
     */
    private void startPreview() {
        if (L.isDebug) {
            L.i("startPreview:");
        }
        // startPreview is called only when the flag says the preview is stopped.
        if (camera != null && !isPreviewRunning) {
            camera.startPreview();
        }
        isPreviewRunning = true;
    }

    private void setFlashMode(int flashMode) {
        // For camera id 1, neither the flash parameter nor the button icon is touched.
        if (cameraId == 1) {
            return;
        }
        String mode = "";
        switch (flashMode) {
        case FLASH_MODE_OFF:
            mode = Camera.Parameters.FLASH_MODE_OFF;
            flashBtn.setBackgroundResource(R.drawable.icon_flash_off);
            break;
        case FLASH_MODE_ON:
            mode = Camera.Parameters.FLASH_MODE_ON;
            flashBtn.setBackgroundResource(R.drawable.icon_flash_on);
            break;
        case FLASH_MODE_AUTO:
            mode = Camera.Parameters.FLASH_MODE_AUTO;
            flashBtn.setBackgroundResource(R.drawable.icon_flash_auto);
            break;
        }
        // The parameters are read, changed and written back, so other settings stay as they are.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (L.isDebug) {
            L.i("surfaceChanged");
        }
        // Nothing is done until the holder has a surface.
        if (holder.getSurface() == null) {
            return;
        }

        // The preview is stopped before the display is set again; any error from stopping is
        // ignored.
        try {
            stopPreview();
        } catch (Exception e) {
        }

        setPreviewAndStart(holder);
    }

    /**
     * Binds the camera to the surface and starts the preview; errors are logged rather than
     * thrown.
     */
    private void setPreviewAndStart(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            startPreview();
        } catch (Exception e) {
            L.e("Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * stop preview
     */
    private void stopPreview() {
        if (L.isDebug) {
            L.i("stopPreview:");
        }
        if (camera != null && isPreviewRunning) {
            camera.stopPreview();
        }
        isPreviewRunning = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (L.isDebug) {
            L.i("surfaceDestroyed");
        }
        // Clearing surfaceView makes initWhenNeeded build the surface again on the next resume.
        holder.removeCallback(this);
        surfaceView = null;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (L.isDebug) {
            L.i("onPictureTaken");
        }
        // The count starts at 1, and each saved file gets this shot number.
        snapCount++;
        try {
            pictureFile = CameraUtil.getOutputMediaFile(CameraUtil.MEDIA_TYPE_IMAGE, snapCount);
            savePicture(data, pictureFile);
            // The camera stops its preview after a shot, so it is restarted here before the next
            // shot of a burst.
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example with snapTime 3: shots 1 and 2 call takePicture again, and after shot 3 the
        // count goes back to 0.
        if (snapCount < snapTime) {
            takePicture();
        } else {
            snapCount = 0;
        }
    }

    /**
     * when activity die,kill camera too
     */
    private void killCamera() {
        if (L.isDebug) {
            L.i("killCamera:");
        }
        // if camera was live,shut it down.
        if (camera != null) {
            try {
                stopPreview();
            } catch (Exception e) {
            }
            // Release frees the camera for other apps and for the next Camera.open.
            camera.release();
            camera = null;// release camera,keep it free
        }
    }

    @Override
    protected void onPause() {
        if (L.isDebug) {
            L.i("onPause:");
        }
        // Orientation updates and the preview stop here, but the camera stays held until onStop.
        orientationListener.disable();
        stopPreview();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (L.isDebug) {
            L.i("onResume:");
        }
        initWhenNeeded();
        super.onResume();
    }

    /**
     * Rebuilds only what was torn down: the surface if surfaceDestroyed ran, and the camera if
     * onStop released it. It then starts the preview and replaces the orientation listener.
     */
    private void initWhenNeeded() {
        if (surfaceView == null) {
            initSurface();
        }
        if (camera == null) {
            initCamera();
        }
        setPreviewAndStart(holder);
        initOrientationListener();
    }

    private void initOrientationListener() {
        // A listener still enabled (initWhenNeeded after a rotation) is replaced, so it is disabled first.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported while the device lies flat; the last rotation
                // is kept.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                int relativeOrientation = 0;
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                // Rounds to the nearest quarter turn. For example, 130 becomes 175 / 90 * 90 = 90,
                // and 320 becomes 365 / 90 * 90 = 360.
                int degrees = (orientation + 45) / 90 * 90;

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The added 360 keeps the difference non-negative before the modulo. Example:
                    // sensor 270, degrees 90 gives (270 - 90 + 360) % 360 = 180.
                    relativeOrientation = (info.orientation - degrees + 360) % 360;
                } else {
                    // Back camera: sensor orientation 90 with degrees 360 gives (90 + 360) % 360 =
                    // 90.
                    relativeOrientation = (info.orientation + degrees) % 360;
                }

                // Can run after onStop has released the camera, so the rotation is then skipped.
                if (camera == null) {
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                // Sets the rotation applied to the JPEG, not to the preview.
                parameters.setRotation(relativeOrientation);
                camera.setParameters(parameters);
            }
        };

        // On a device without an orientation sensor, the listener is created but never enabled, so
        // the JPEG rotation is never updated.
        if (orientationListener.canDetectOrientation()) {
            if (L.isDebug) {
                L.v("Can detect orientation");
            }
            orientationListener.enable();
        } else {
            if (L.isDebug) {
                L.v("Cannot detect orientation");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (L.isDebug) {
            L.d("onSaveInstanceState: flashMode=%d, snapType=%d, timer=%d, cameraId=%d", flashMode, snapType, timer, cameraId);
        }
        // Read back in onCreate under the same keys.
        outState.putInt(STATE_FLASH_MODE, flashMode);
        outState.putInt(STATE_SNAP_TYPE, snapType);
        outState.putInt(STATE_TIMER, timer);
        outState.putInt(STATE_CAMERA_ID, cameraId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        if (L.isDebug) {
            L.i("onStop:");
        }
        // The camera is released whenever the activity is no longer visible; onResume opens it
        // again.
        killCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (L.isDebug) {
            L.i("onDestroy:");
        }
        super.onDestroy();
        // Removes the local receiver that registerReceiver added in onCreate.
        unregisterReceiver();
        setResult(RESULT_OK);
    }

    private void savePicture(byte[] data, File pictureFile) throws Exception {
        // The thumbnail is sized 10 pixels smaller than the button on each side length. For
        // example, a 120 by 120 button gives 110 by 110.
        int width = thumbnailBtn.getWidth() - 10;
        int height = thumbnailBtn.getHeight() - 10;
        // Saving is handed to SavePictureThread with mHandler, whose ACTION_EXTRACT_THUMBNAIL case
        // puts a Bitmap on the thumbnail button.
        new SavePictureThread(this, mHandler, data, pictureFile, width, height).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (L.isDebug) {
            L.i("onConfigurationChanged:");
        }

        // Only the switch to landscape reloads the layout and turns the bar image 90 degrees
        // counter-clockwise to fit the landscape layout. The new layout's views and surface are
        // taken up before the preview starts again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.camera);
            initView();
            initSurface();
            initWhenNeeded();

            View view = findViewById(R.id.layout_bar);
            Bitmap bitmapOrg = ((BitmapDrawable) getResources().getDrawable(R.drawable.bar_640_108)).getBitmap();
            Matrix matrix = new Matrix();
            matrix.setRotate(-90);
            // Passing the full bounds with the rotation matrix gives a bitmap that is W by H
            // turned into H by W, with filtering on.
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
            view.setBackground(new BitmapDrawable(getResources(), resizedBitmap));
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (L.isDebug) {
            L.i("onPreviewFrame:");
        }
    }

    private void startScan() {
        if (L.isDebug) {
            L.d("conn=%s", conn);
        }
        // Any earlier connection is dropped, so only the latest scan request is live.
        if (conn != null) {
            conn.disconnect();
        }
        // connect() leads to onMediaScannerConnected, which scans pictureFile, and then to
        // onScanCompleted.
        conn = new MediaScannerConnection(CameraActivity.this, this);
        conn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        if (L.isDebug) {
            L.d("conn=%s, pic path=%s", conn, pictureFile.getPath());
        }
        // Scans the file that doThumbnail or the last shot left in pictureFile.
        conn.scanFile(pictureFile.getPath(), "image/*");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            if (L.isDebug) {
                L.d("uri=%s, path=%s, conn=%s", uri, path, conn);
            }
            // A viewer is opened only when the scanner returned a content Uri, but it is handed
            // the file Uri.
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uriFile = Uri.fromFile(pictureFile);
                intent.setDataAndType(uriFile, "image/*");
                startActivity(intent);// 打开图片查看器
                if (L.isDebug) {
                    L.d("open pic viewer app");
                }
            }
        } catch (Exception e) {
            L.e(e);
        } finally {
            // The connection is closed and cleared whether or not the viewer opened.
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

    }

    /**
     * Created while the activity is built on the main thread, so its messages and the doShutter
     * ticks run there.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_TAKE_PICTURE:
                doShutter();
                break;
            case ACTION_EXTRACT_THUMBNAIL:
                Bitmap bitmap = (Bitmap) msg.obj;
                thumbnailBtn.setImageBitmap(bitmap);
                break;
            case ACTION_REVERSE_CAMERA:
                doReverseCamera();
                break;
            default:
                break;
            }
            // Every message counts as handled, including unknown codes.
            return true;
        }
    });

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_TAKE_PICTURE);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (L.isDebug) {
                L.d("onReceive,action=" + action);
            }
            // This broadcast starts the same timed sequence as the shutter button.
            if (BROADCAST_TAKE_PICTURE.equals(action)) {
                doShutter();
            }
        }

    };
}
