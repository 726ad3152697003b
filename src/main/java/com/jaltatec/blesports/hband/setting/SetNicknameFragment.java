/*
 * A dialog with a text field for the nickname; input that is empty after trimming shows a toast
 * and keeps the dialog open. With no logged-in user, the name is stored locally and the dialog
 * closes at once. With a logged-in user, the name is sent to the server in a background Bolts
 * task, and the dialog stays open until the reply. The reply is handled on the UI thread, and only
 * SYNC_SUCCESS stores the name and closes the dialog.
 */
package com.jaltatec.blesports.hband.setting;

import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.login.LoginBiz;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SimpleSyncTemplate;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class SetNicknameFragment extends SetBaseFragment {

    @BindView(R.id.nick_name)
    EditText nickname;

    public SetNicknameFragment() {
    }

    public SetNicknameFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    @Override
    protected void initPicker() {
    }

    @Override
    protected boolean savePicker() {
        final String nickName = nickname.getEditableText().toString().trim();
        if (nickName.length() == 0) {
            T.showShort(getActivity(), "nick name cant empty");
            return false;
        }

        // This branch returns false so onOK does not close; closing is left to the reply handler.
        if (LoginConfig.isUserLogined()) {
            modifyNickname(nickName);
        }
        else {
            LoginConfig.setNickName(nickName);

            return true;
        }

        return false;
    }

    private void modifyNickname(final String nickname) {
        // The request to /login/modifyNickname runs in a background task, off the main thread.
        Task.callInBackground(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                // do sync
                JSONObject user = new JSONObject();
                try {
                    // The stored id and password are sent along with the new name.
                    user.put("user_id", LoginConfig.getUserId());
                    user.put("user_pwd", LoginConfig.getUserPwd());
                    user.put("nick_name", nickname);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SimpleSyncTemplate syncTemplate = new SimpleSyncTemplate("/login/modifyNickname", user);
                // SYNC_FAILED is returned when sync() throws and is passed to the toast helper like any
                // other result.
                int result = SyncTemplate.SYNC_FAILED;
                try {
                    result = syncTemplate.sync();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }
        }).onSuccess(new Continuation<Integer, Void>() {

            @Override
            public Void then(Task<Integer> task) throws Exception {
                int result = task.getResult();
                if (L.isDebug)
                    L.d("modify nickname result=%d", result);

                // Every result, success or not, goes to the toast helper along with the
                // failed_try_later text.
                LoginBiz.showSyncResultToast(getActivity(), result, null, getString(R.string.failed_try_later));

                if (result == SyncTemplate.SYNC_SUCCESS) {
                    LoginConfig.setNickName(nickname);

                    // setSucceed does what onOK skipped: it notifies the listener and dismisses.
                    setSucceed();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    protected int getPickerLayout() {
        return R.layout.hband_set_nickname;
    }
}
