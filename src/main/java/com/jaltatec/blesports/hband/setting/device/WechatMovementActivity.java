/*
 * Shows whether the connected pedometer is bound through the server's "/wechat" endpoints and lets
 * the user request that binding. After the layout and views are bound, initBindBtn sends the
 * device MAC to "/wechat/isBonded" on a Bolts background thread. Tapping the bind button sends the
 * same MAC to "/wechat". Both requests hand their integer result to a continuation on the UI
 * thread executor. On a bonded result that continuation switches bindTv to the bonded text and
 * disables it.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.sync.SimpleSyncTemplate;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class WechatMovementActivity extends Activity {

    @BindView(R.id.bind)
    TextView bindTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_wechat_movement);
        // Binding must follow setContentView so the views exist; bindTv stays null until here, and
        // initBindBtn relies on it.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);
        initBindBtn();
    }

    private void initBindBtn() {
        // A missing BLE connection only produces a toast and does not return; the device lookup in
        // the background task then throws, is caught, and leaves result at 0.
        if (!BleSportsApplication.getInstance().isBleConnected()) {
            T.showShort(this, R.string.connect_pedometer_first);
        }
        // When offline the status query is skipped without a request, so the button keeps its
        // default text and stays enabled.
        if (!Network.isConnected(this)) {
            return ;
        }

        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The default of 0 means any exception reports "not bonded" rather than failing
                // the task.
                int result = 0;
                try {
                    JSONObject json = new JSONObject();
                    json.put("mac", BlePedoOperation.getInstance().getConnectedDevice().getAddress());
                    SimpleSyncTemplate template = new SimpleSyncTemplate("/wechat/isBonded", json);
                    result = template.sync();
                } catch (Exception e) {
                    L.e(e);
                }
                return result;
            }
        }).onSuccess(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) throws Exception {
                // call() catches its own exceptions, so the task completes normally and this
                // continuation runs on the UI thread, where touching bindTv is allowed.
                int result = task.getResult();
                // Only a result of 1 counts as bonded; 0 from a failure or any other value leaves
                // the button unchanged.
                if (result == 1) {
                    bindTv.setText(R.string.bonded);
                    bindTv.setEnabled(false);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @OnClick(R.id.btn_back)
    public void onBack() {
        finish();
    }

    @OnClick(R.id.bind)
    public void onBind() {
        if (!BleSportsApplication.getInstance().isBleConnected()) {
            T.showShort(this, R.string.connect_pedometer_first);
        }
        // An offline tap returns before any request is built.
        if (!Network.isConnectedToast(this)) {
            return ;
        }

        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Starting from SYNC_FAILED makes any exception while building the request or
                // syncing end in the failure toast.
                int result = SyncTemplate.SYNC_FAILED;
                try {
                    JSONObject json = new JSONObject();
                    json.put("mac", BlePedoOperation.getInstance().getConnectedDevice().getAddress());
                    SimpleSyncTemplate template = new SimpleSyncTemplate("/wechat", json);
                    result = template.sync();
                } catch (Exception e) {
                    L.e(e);
                }
                return result;
            }
        }).onSuccess(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) throws Exception {
                int result = task.getResult();
                // Disabling the button after success stops a second bind request from being sent.
                if (result == SyncTemplate.SYNC_SUCCESS) {
                    bindTv.setText(R.string.bonded);
                    bindTv.setEnabled(false);  //已经绑定
                } else {
                    T.showShort(WechatMovementActivity.this, getString(R.string.wechat_bind_failed));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
