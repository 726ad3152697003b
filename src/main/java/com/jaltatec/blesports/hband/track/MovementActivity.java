/*
 * Runs a GPS workout screen. Once the location permission is granted, a MovementMapFragment is
 * added, and its callbacks enable start and report distance, top speed and GPS strength. isRunning
 * and isPaused hold three states that start, pause, continue and save move between, and
 * updateButtons shows the matching buttons. Active time is the finished segments in activeMillis
 * plus the open segment since segmentStartMillis, and a one-second ticker refreshes the figures
 * while a segment is open. When no run is going on, a saved track can be picked and drawn instead.
 */
package com.jaltatec.blesports.hband.track;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.DeamonService;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.ShareUtil;
import com.jaltatec.blesports.db.TrackEntity;
import com.jaltatec.blesports.gps.IMapAdapter;
import com.jaltatec.blesports.gps.track.TrackBiz;
import com.jaltatec.blesports.gps.track.TrackConfig;
import com.jaltatec.blesports.hband.PermissionUtil;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.blesports.util.Formula;
import com.jaltatec.library.utils.CameraUtil;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.ScreenShot;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.UnitConverter;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * GPS workout: start, pause, continue and save a track recorded by MovementMapFragment, lock the
 * screen while running, and show a saved track picked from the title. Leaving always returns
 * RESULT_OK, so the main screen goes back to its previous tab.
 */
public class MovementActivity extends AppCompatActivity implements MovementMapFragment.InfoListener {
    /**
     * Only REQ_TRACK_LIST has its result handled; the lock screen's result is ignored.
     */
    private static final int REQ_LOCK = 1;
    private static final int REQ_TRACK_LIST = 2;

    @BindView(R.id.tv_time_value) TextView timeTv;
    @BindView(R.id.tv_km_value) TextView meterTv;
    @BindView(R.id.tv_km_unit) TextView meterUnitTv;
    @BindView(R.id.tv_kcal_value) TextView kcalTv;
    @BindView(R.id.tv_kcal_unit) TextView kcalUnitTv;
    @BindView(R.id.tv_pace_value) TextView paceTv;
    @BindView(R.id.tv_pace_unit) TextView paceUnitTv;
    @BindView(R.id.tv_max_value) TextView speedMaxTv;
    @BindView(R.id.tv_max_unit) TextView speedMaxUnitTv;
    @BindView(R.id.tv_avg_value) TextView speedAvgTv;
    @BindView(R.id.tv_avg_unit) TextView speedAvgUnitTv;
    @BindView(R.id.layout_info) ViewGroup infoLayout;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.layout_start) ViewGroup startLayout;
    @BindView(R.id.tv_gps_status) TextView gpsStatusTv;
    @BindView(R.id.btn_pause) TextView pauseBtn;
    @BindView(R.id.btn_start) TextView startBtn;
    @BindView(R.id.btn_lock) ImageView lockBtn;
    @BindView(R.id.btn_stop) TextView saveBtn;
    @BindView(R.id.btn_continue) TextView continueBtn;

    /**
     * Created on the main thread, so the ticker runs there and may update views.
     */
    private final Handler mHandler = new Handler();
    private MovementMapFragment mapFragment;
    // running: started and not saved yet; paused: running with the clock and GPS stopped
    private boolean isRunning;
    private boolean isPaused;
    /**
     * Set at start and used for the saved track's start time and name.
     */
    private Date startDate;
    private long activeMillis;      // active time of the finished run segments
    /**
     * elapsedRealtime at the last start or continue; this clock is not moved by changes to the
     * wall clock.
     */
    private long segmentStartMillis;
    /**
     * Totals from the map fragment: distance in metres and top speed in km/h.
     */
    private double meter;
    private double speedMax;

    /**
     * Posted by resumeRun, it re-posts itself each second; pause and onDestroy remove it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateInfo();
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_movement);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);
        // onDestroy clears this registration only if it still points to this instance.
        BleSportsApplication.getInstance().setMovementActivity(this);

        initUnits();
        infoLayout.setVisibility(View.GONE);
        // enabled once the map is ready, see onMapReady
        startBtn.setEnabled(false);
        updateButtons();
        // The map starts locating as soon as it exists, so it is added only with the permission.
        PermissionUtil.with(this).requestLocationPermission(this::addMapFragment, this::onBackClicked, this::onBackClicked);
    }

    private void addMapFragment() {
        mapFragment = MovementMapFragment.newInstance(IMapAdapter.EMapType.NORMAL, this);
        // commitAllowingStateLoss keeps the commit from throwing if the permission answer arrives
        // after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commitAllowingStateLoss();
    }

    private void initUnits() {
        boolean isMetric = SettingConfig.isMetric();
        meterUnitTv.setText(isMetric ? R.string.km : R.string.mi);
        kcalUnitTv.setText(R.string.kcal);
        paceUnitTv.setText(isMetric ? R.string.min_per_km : R.string.min_per_mi);
        speedMaxUnitTv.setText(isMetric ? R.string.km_per_hour : R.string.mi_per_hour);
        speedAvgUnitTv.setText(isMetric ? R.string.km_per_hour : R.string.mi_per_hour);
    }

    /**
     * Not running shows the start area; running shows pause and lock; paused shows continue and
     * save.
     */
    private void updateButtons() {
        startLayout.setVisibility(isRunning ? View.GONE : View.VISIBLE);
        pauseBtn.setVisibility(isRunning && !isPaused ? View.VISIBLE : View.GONE);
        lockBtn.setVisibility(isRunning && !isPaused ? View.VISIBLE : View.GONE);
        continueBtn.setVisibility(isRunning && isPaused ? View.VISIBLE : View.GONE);
        saveBtn.setVisibility(isRunning && isPaused ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: 60000 ms of finished segments plus 5500 ms in the open one gives 65 s, with the
     * fraction dropped.
     */
    private int getActiveSeconds() {
        long millis = activeMillis;
        if (isRunning && !isPaused) {
            millis += SystemClock.elapsedRealtime() - segmentStartMillis;
        }
        return (int) (millis / 1000);
    }

    private void updateInfo() {
        showInfo(meter, (int) Formula.getCalories(meter), speedMax, getActiveSeconds());
    }

    /**
     * meter in metres, speedMax in km/h; pace is time per km or mile, "--" before any distance.
     */
    private void showInfo(double meter, int kcal, double speedMax, int activeSec) {
        // Example, metric: 5000 m in 1500 s shows 5.00, pace from 1500 / 5 = 300 s per km, and
        // average 5 * 3600 / 1500 = 12.0 km/h. Imperial converts distance and top speed to miles
        // first, so pace and average follow in miles.
        double distance = meter / 1000;
        if (!SettingConfig.isMetric()) {
            distance = UnitConverter.kmToMileDouble(distance);
            speedMax = UnitConverter.kmToMileDouble(speedMax);
        }
        timeTv.setText(DateUtil.formatTimeFromSecond(activeSec));
        meterTv.setText(StringUtils.formatUS("%.2f", distance));
        kcalTv.setText(String.valueOf(kcal));
        paceTv.setText(distance == 0 ? "--" : DateUtil.formatMMssFromSecond((int) (activeSec / distance)));
        speedMaxTv.setText(StringUtils.formatUS("%.1f", speedMax));
        speedAvgTv.setText(StringUtils.formatUS("%.1f", activeSec == 0 ? 0 : distance * 3600 / activeSec));
    }

    @Override
    public void onMapReady() {
        // Start uses the map fragment, so it stays disabled until the map reports ready.
        startBtn.setEnabled(true);
    }

    @Override
    public void onInfoChanged(MovementMapFragment.MoveInfo moveInfo) {
        // Assigned, not added: each MoveInfo is taken as the run's totals so far.
        meter = moveInfo.meter;
        speedMax = moveInfo.speedMax;
        updateInfo();
    }

    @Override
    public void onGpsStatus(boolean isStrong) {
        gpsStatusTv.setText(isStrong ? R.string.gps_strong : R.string.gps_weak);
    }

    /**
     * The lock screen covers this one while the run goes on; the map is fitted to the route so far,
     * so it shows the whole route when the lock is taken off.
     */
    public void resumeMapFragment() {
        // The fragment is absent until the location permission is granted.
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.zoomToSpan(mapFragment.getAllPoints());
        }
    }

    @OnClick(R.id.btn_start)
    public void onStartBtnClicked() {
        // ends the fragment's own location client before the track client takes over
        mapFragment.stopLocationClient();
        // Removes a saved track that may still be drawn from an earlier pick.
        mapFragment.clear();
        title.setText(R.string.movement);
        startDate = DateUtil.getCurrentDate();
        activeMillis = 0;
        meter = 0;
        speedMax = 0;
        isRunning = true;
        infoLayout.setVisibility(View.VISIBLE);
        // its notification stays while the workout records
        startService(new Intent(this, DeamonService.class));
        resumeRun();
    }

    /**
     * Shared by start and continue: opens a new time segment and restarts GPS and the ticker.
     */
    private void resumeRun() {
        isPaused = false;
        segmentStartMillis = SystemClock.elapsedRealtime();
        mapFragment.startLocationClient();
        mHandler.post(ticker);
        updateButtons();
    }

    @OnClick(R.id.btn_pause)
    public void onPauseBtnClicked() {
        // The open segment is folded into activeMillis before isPaused is set, because
        // getActiveSeconds adds the live segment only while not paused.
        activeMillis += SystemClock.elapsedRealtime() - segmentStartMillis;
        isPaused = true;
        mapFragment.stopLocationClient();
        mHandler.removeCallbacks(ticker);
        // One last refresh so the shown time matches the folded total.
        updateInfo();
        updateButtons();
    }

    @OnClick(R.id.btn_continue)
    public void onContinueBtnClicked() {
        resumeRun();
    }

    @OnClick(R.id.btn_stop)
    public void onSaveBtnClicked() {
        // Runs while paused, so the saved time equals activeMillis; the save button appears only
        // when paused, and onBackClicked pauses first.
        saveTrack();
        stopService(new Intent(this, DeamonService.class));
        isRunning = false;
        isPaused = false;
        updateButtons();
    }

    /**
     * Nothing is saved before the first GPS fix.
     */
    private void saveTrack() {
        List<LatLng> points = mapFragment.getAllPoints();
        if (points.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Each point becomes latitude, SPACE, longitude, COMMA with six decimals, so the string
        // ends in a COMMA that showTrack's split drops.
        for (LatLng point : points) {
            sb.append(StringUtils.formatUS("%.6f", point.latitude)).append(TrackBiz.SPACE)
                    .append(StringUtils.formatUS("%.6f", point.longitude)).append(TrackBiz.COMMA);
        }
        int activeSec = getActiveSeconds();
        String start = DateUtil.formatCompatDateTimeString(startDate);
        TrackEntity track = new TrackEntity();
        track.setStart(start);
        track.setEnd(DateUtil.formatCompatDateTimeString(DateUtil.getCurrentDate()));
        track.setName(DateUtil.toDateTimeString(start));
        track.setMode(TrackBiz.FLAG_MODE_GPS);
        track.setType(TrackConfig.TYPE_RUNNING);
        track.setActive_sec(activeSec);
        track.setMeter((int) meter);
        track.setKcal((int) Formula.getCalories(meter));
        track.setSpeed_max(speedMax);
        // Metres per second times 3.6 gives km/h, so 5000 m in 1500 s stores 12.0; top speed is
        // also stored in km/h, whatever the display unit.
        track.setSpeed_avg(activeSec == 0 ? 0 : meter * 3.6 / activeSec);
        track.setCoordinate_array(sb.toString());
        track.setTotal_point(points.size());
        // Only coordinates are recorded, so the other arrays are saved empty.
        track.setAltitude_array("");
        track.setBpm_array("");
        track.setSpeed_array("");
        TrackBiz.getInstance().saveTrackData(track);
        if (L.isDebug) {
            L.d("track saved: start=%s, meter=%.1f, points=%d", start, meter, points.size());
        }
    }

    @OnClick(R.id.btn_lock)
    public void onLockBtnClicked() {
        startActivityForResult(new Intent(this, MovementLockActivity.class), REQ_LOCK);
    }

    /**
     * Picks a saved track to show; not while a run is going on.
     */
    @OnClick(R.id.title)
    public void onTitleClicked() {
        // showTrack clears the map, which would wipe the live route during a run.
        if (isRunning) {
            return;
        }
        startActivityForResult(new Intent(this, MovementListActivity.class), REQ_TRACK_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mapFragment is null when the permission was never granted; data is expected whenever the
        // list returns RESULT_OK.
        if (requestCode == REQ_TRACK_LIST && resultCode == RESULT_OK && mapFragment != null) {
            showTrack((TrackEntity) data.getSerializableExtra(MovementListActivity.EXTRA_TRACK_ENTITY));
        }
    }

    /**
     * coordinate_array holds "lat lon" pairs joined by commas; malformed pairs are skipped.
     */
    private void showTrack(TrackEntity track) {
        List<LatLng> points = new ArrayList<>();
        String coordinates = track.getCoordinate_array();
        for (String pair : coordinates == null ? new String[0] : coordinates.split(TrackBiz.COMMA)) {
            // A pair with a single value throws ArrayIndexOutOfBoundsException and a non-number
            // throws NumberFormatException; both land in the catch.
            String[] latLng = pair.trim().split(TrackBiz.SPACE);
            try {
                points.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
            } catch (RuntimeException e) {
                L.w("showTrack: bad coordinate '%s'", pair);
            }
        }
        // The location mark and any earlier route are removed before the track is drawn.
        mapFragment.clearMyLocation();
        mapFragment.clear();
        mapFragment.addTrackMarks(points, TrackBiz.getTrackColor(track.getMode()));
        title.setText(TrackBiz.getTrackName(track));
        infoLayout.setVisibility(View.VISIBLE);
        // Stored metres, km/h and seconds go through the same display as a live run.
        showInfo(track.getMeter(), track.getKcal(), track.getSpeed_max(), track.getActive_sec());
    }

    @OnClick(R.id.iv_share)
    public void onShareBtnClicked() {
        File f = CameraUtil.newImageInMediaStore(Constants.TEMP_IMAGE_FILE);
        // The screenshot is written to a new media-store file whose path is then shared.
        ScreenShot.shoot(this, f.getPath());
        ShareUtil.showShare(this, null, f.getPath());
    }

    /**
     * A run still going on is saved before leaving.
     */
    @OnClick(R.id.iv_back)
    public void onBackClicked() {
        // A running segment is paused first so its time is counted, then the track is saved and
        // the service stopped.
        if (isRunning) {
            if (!isPaused) {
                onPauseBtnClicked();
            }
            onSaveBtnClicked();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path, so an active run is saved there too.
        onBackClicked();
    }

    @Override
    protected void onDestroy() {
        // Keeps the ticker from firing after the screen is gone.
        mHandler.removeCallbacks(ticker);
        // Cleared only if no newer instance has registered itself since.
        if (BleSportsApplication.getInstance().getMovementActivity() == this) {
            BleSportsApplication.getInstance().setMovementActivity(null);
        }
        super.onDestroy();
    }
}
