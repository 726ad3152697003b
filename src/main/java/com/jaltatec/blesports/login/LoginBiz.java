/*
 * Turns a SyncTemplate result code into a short toast. Success shows the caller's text, each known
 * account error shows its own string resource, and any other code shows the caller's failure text.
 */
package com.jaltatec.blesports.login;

import android.content.Context;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.library.utils.zhy.T;

public class LoginBiz {

    /**
     * Toasts okMsg on success (nothing if it is null), a message of its own for each account
     * error, and failMsg for anything else.
     */
    public static void showSyncResultToast(Context context, int result, String okMsg, String failMsg) {
        String msg;
        // Each account-error case loads its text from context's string resources. A SyncTemplate
        // code with no case here falls through to failMsg, so a new code shows the generic failure
        // text until a case is added.
        switch (result) {
            case SyncTemplate.SYNC_SUCCESS:
                msg = okMsg;
                break;
            case SyncTemplate.SYNC_EMPTY_USER_ID:
                msg = context.getString(R.string.sync_empty_user_id);
                break;
            case SyncTemplate.SYNC_EMPTY_USER_PWD:
                msg = context.getString(R.string.sync_empty_user_pwd);
                break;
            case SyncTemplate.SYNC_USER_ID_DUPLICATED:
                msg = context.getString(R.string.sync_user_id_duplicated);
                break;
            case SyncTemplate.SYNC_USER_ID_NOT_EXIST:
                msg = context.getString(R.string.sync_user_id_not_exist);
                break;
            case SyncTemplate.SYNC_USER_PWD_WRONG:
                msg = context.getString(R.string.sync_user_pwd_wrong);
                break;
            case SyncTemplate.SYNC_MAIL_SEND_FAILED:
                msg = context.getString(R.string.sync_mail_send_failed);
                break;
            case SyncTemplate.SYNC_EMPTY_NEW_PWD:
                msg = context.getString(R.string.sync_empty_new_pwd);
                break;
            case SyncTemplate.SYNC_NICKNAME_DUPLICATED:
                msg = context.getString(R.string.sync_nickname_duplicated);
                break;
            default:
                msg = failMsg;
                break;
        }
        // Passing null for okMsg or failMsg suppresses the toast for that outcome, so a caller can
        // report only failures or only success.
        if (msg != null) {
            T.showShort(context, msg);
        }
    }
}
