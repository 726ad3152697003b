/*
 * Shows one dialog that runs a single friend operation: add, set a comment name, close, delete, or
 * agree to or reject a request. The operation is chosen by the Action given to newInstance.
 * initView sets the title or confirmation text for that action, and onOK dispatches on the same
 * action. Each branch validates input, checks network and login, then posts a JSON body to the
 * sync server through OkHttp. Response callbacks run off the UI thread and pass their UI work to
 * mHandler. On success doOk notifies the hosting activity and dismisses the dialog.
 */
package com.jaltatec.blesports.hband.friend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.Result;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.DisplayUtil;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.Validate;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFriendDialogListener or onAttach throws. friend must be
 * non-null for every action except ADD, since setConfirmText and the request methods read
 * friend.friend_id and friend_comment.
 */
public class FriendDialogFragment extends AppCompatDialogFragment {

    /**
     * 提示对话框的样式
     */
    public enum Action {
        /** 添加好友*/
        ADD,
        /** 备注好友列表好友**/
        COMMENT,
        /** 关闭好友**/
        CLOSE,
        /**  删除好友**/
        DELETE,
        /** 同意加好友**/
        AGREE
    }

    /**
     * Receives the requestCode given to newInstance, only after the server reports success. That
     * includes a reject sent from the AGREE dialog's cancel button, which reaches the host through
     * the same call as an agreement.
     */
    public interface OnFriendDialogListener {
        void onDialogOk(int requestCode);
    }

    /**
     * Filled by FriendDialogFragment_ViewBinding when onCreateDialog calls ButterKnife.bind, and
     * set back to null by its unbind.
     */
    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.tv_warn_msg)
    TextView warnMsgTv;
    @BindView(R.id.et_input)
    EditText inputEt;
    @BindView(R.id.style_confirm)
    TextView confirmView;
    @BindView(R.id.style_input)
    View inputView;
    @BindView(R.id.btn_ok)
    TextView okBtn;
    @BindView(R.id.btn_cancel)
    TextView cancelBtn;

    /**
     * A Handler built with no Looper binds to the constructing thread, and the server callbacks
     * post view updates through it. The fragment must therefore be created on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Drives both the layout setup in initView and the request sent from onOK. It is null only for
     * a fragment rebuilt without newInstance.
     */
    private Action action;
    /**
     * The friend acted on. It supplies friend_id for every action but ADD, and the name shown in
     * the CLOSE, DELETE and AGREE confirmation texts.
     */
    private FriendResult.Friend friend;
    private OnFriendDialogListener mListener;
    /**
     * Passed back unchanged in onDialogOk, so a host can tell several dialogs apart. Both shorter
     * factories set it to 0.
     */
    private int requestCode;

    /**
     * Request code 0 and no friend. Only ADD works without a friend, because every other action
     * dereferences it.
     */
    public static FriendDialogFragment newInstance(FriendDialogFragment.Action action) {
        return newInstance(0, action, null);
    }

    public static FriendDialogFragment newInstance(FriendDialogFragment.Action action, FriendResult.Friend friend) {
        return newInstance(0, action, friend);
    }

    /**
     * Values go straight into fields; nothing is put in the arguments Bundle, so a dialog rebuilt
     * by the framework has none of them and closes (see onCreate).
     */
    public static FriendDialogFragment newInstance(final int requestCode, final FriendDialogFragment.Action action,
                                                   final FriendResult.Friend friend) {
        L.c();
        FriendDialogFragment fragment = new FriendDialogFragment();
        fragment.requestCode = requestCode;
        fragment.action = action;
        fragment.friend = friend;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt through the no-arg constructor (a turned screen, a restored process), the dialog
        // has lost its action and friend: it closes instead of showing.
        if (action == null) {
            // Turning off showsDialog stops DialogFragment from showing a dialog that
            // onCreateDialog cannot build, since initView would switch on a null action and throw.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without the listener fails at attach time rather than on the first successful
        // response.
        if (context instanceof OnFriendDialogListener) {
            mListener = (OnFriendDialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFriendDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared with the detach; a response arriving after it is dropped (see isAdded in the
        // callbacks).
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        L.c();
        // Inflated with no parent because the view becomes the dialog's content in createDialog.
        // Binding must come before initView, which touches the bound views.
        View view = getActivity().getLayoutInflater().inflate(R.layout.hband_friend_dialog_fragment, null);

        ButterKnife.bind(this, view);

        initView();

        return createDialog(view);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // ADD and COMMENT show the input area and hide the confirmation text, while CLOSE, DELETE
        // and AGREE do the reverse. INVISIBLE rather than GONE leaves the hidden area's space in
        // the layout.
        switch (action) {
            case ADD:
                titleTv.setText(R.string.input_id);
                showInputView(true);
                break;
            case COMMENT:
                titleTv.setText(R.string.comment_name);
                showInputView(true);
                break;
            case CLOSE:
                setConfirmText(R.string.confirm_close_friend);
                showInputView(false);
                break;
            case DELETE:
                setConfirmText(R.string.confirm_delete_friend);
                showInputView(false);
                break;
            case AGREE:
                setConfirmText(R.string.confirm_agree_friend);
                showInputView(false);
                // Only AGREE relabels the buttons; onCancel turns the cancel button into a reject
                // request for this action.
                okBtn.setText(R.string.agreewith);
                cancelBtn.setText(R.string.reject);
                break;
            default:
                break;
        }

    }

    /**
     * 设置确认字符串
     */
    private void setConfirmText(int strId) {
        // The friend's comment name is preferred, and friend_id is used only when the comment is
        // null, so an empty comment is still used. The string resource is filled as a format with
        // that one argument, and its markup is rendered by Html.fromHtml.
        String format = getString(strId, friend.friend_comment != null ? friend.friend_comment : friend.friend_id);
        confirmView.setText(Html.fromHtml(format));
    }

    /**
     * 显示输入界面
     */
    private void showInputView(boolean show) {
        if (show) {
            inputView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.INVISIBLE);
        } else {
            inputView.setVisibility(View.INVISIBLE);
            confirmView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the style_dialog_friend theme and a fixed width of 331 dp, converted to pixels by
     * DisplayUtil.dip2px. The height wraps the content.
     */
    protected Dialog createDialog(View view) {
        Dialog dialog = new Dialog(getActivity(), R.style.style_dialog_friend);
        dialog.setContentView(view);
        // Touches outside the window do nothing, but the back key still cancels because
        // setCancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtil.dip2px(getContext(), 331.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        return dialog;
    }

    @OnClick(R.id.btn_ok)
    public void onOK() {
        L.c();
        // Mirrors the switch in initView. Each branch either stops early with a warning or
        // message, or sends one request and leaves the dialog open until the response arrives.
        switch (action) {
            case ADD:
                doAddFriend();
                break;
            case COMMENT:
                doCommentFriend();
                break;
            case CLOSE:
                doCloseFriend();
                break;
            case DELETE:
                doDeleteFriend();
                break;
            case AGREE:
                agreeFriend();
                break;
            default:
                break;
        }
    }

    /**
     * 同意加好友
     */
    private void agreeFriend() {
        try {
            operateFriend("/friend/agreeFriend");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拒绝加好友
     */
    private void rejectFriend() {
        try {
            operateFriend("/friend/rejectFriend");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同意或拒绝加好友
     */
    private void operateFriend(String path) throws IOException {
        // This guard order is shared by every request method: no network, then not logged in.
        // Either case ends without a request and without closing the dialog.
        if (!Network.isConnected(getActivity())) {
            SyncBiz.showNetworkToast();
            return;
        }
        if (!LoginConfig.isUserLogined()) {
            T.showShort(getActivity(), R.string.login_first);
            return;
        }
        JSONObject jsonParams = LoginConfig.getJSONParams();
        try {
            // friend_id is added to the JSON object returned by LoginConfig.getJSONParams; any
            // other fields come from that call.
            jsonParams.put("friend_id", friend.friend_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtil.postJsonCall(Constants.SYNC_SERVER_BASE + path, jsonParams.toString()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Result result = parseResult(response.body().string(), Result.class);
                if (L.isDebug) {
                    L.v("agree or reject user: jsonResult=%s", JSON.toJSONString(result, true));
                }
                // Unlike delete, close and comment, a non-success result here gives no feedback,
                // and the dialog stays open.
                if (result != null && result.result == SyncTemplate.SYNC_SUCCESS) {
                    // OkHttp runs this callback on a background thread, so doOk, which touches the
                    // dialog, is moved to the UI thread; a dialog gone by then is left alone.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            doOk();
                        }
                    });
                }
            }
        });
    }

    /**
     * 删除好友
     */
    private void doDeleteFriend() {
        try {
            deleteFriend(friend.friend_id);
        } catch (IOException e) {
            L.e(e);
        }
    }

    /**
     * 关闭好友
     */
    private void doCloseFriend() {
        try {
            closeFriend(friend.friend_id);
        } catch (IOException e) {
            L.e(e);
        }
    }

    /**
     * 好友备注设置
     */
    private void doCommentFriend() {
        // The text is trimmed, so a comment of only spaces counts as empty and shows
        // comment_required in the warning line without sending a request.
        String comment = inputEt.getText().toString().trim();

        if (Validate.isEmpty(comment)) {
            warnMsgTv.setText(R.string.comment_required);
            warnMsgTv.setVisibility(View.VISIBLE);
            return;
        }

        try {
            commentFriend(friend.friend_id, comment);
        } catch (IOException e) {
            L.e(e);
        }
    }

    /**
     *  添加好友
     */
    private void doAddFriend() {
        String id = inputEt.getText().toString().trim();
        if (Validate.isEmpty(id)) {
            warnMsgTv.setText(R.string.id_required);
            warnMsgTv.setVisibility(View.VISIBLE);
            return;
        }

        // 账号只允许使用邮箱格式
        if (!Validate.isValidEmail(id)) {
            warnMsgTv.setText(R.string.id_format_wrong);
            warnMsgTv.setVisibility(View.VISIBLE);
            return;
        }

        try {
            // The typed id, not the friend field, becomes friend_id in the request.
            addFriend(id);
        } catch (IOException e) {
            L.e(e);
        }
    }

    /**
     * 删除好友
     */
    private void deleteFriend(String friendId) throws IOException {
        if (!Network.isConnected(getActivity())) {
            SyncBiz.showNetworkToast();
            return;
        }
        if (!LoginConfig.isUserLogined()) {
            T.showShort(getActivity(), R.string.login_first);
            return;
        }
        // Same guards and body as closeFriend; only the endpoint and the log tag differ.
        final String deleteFriendUrl = Constants.SYNC_SERVER_BASE + "/friend/deleteFriend";
        final JSONObject jsonParams = LoginConfig.getJSONParams();

        try {
            jsonParams.put("friend_id", friendId);
        } catch (Exception e) {
            L.e(e);
        }

        HttpUtil.postJsonCall(deleteFriendUrl, jsonParams.toString()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged, so the dialog stays open with no message to
                // the user.
                L.e(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the parsed result field decides the outcome; the HTTP status code is never
                // read.
                Result result = parseResult(response.body().string(), Result.class);
                if (L.isDebug) {
                    L.v("delete friend: jsonResult=%s", JSON.toJSONString(result, true));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // 0 closes the dialog; any other code or an unreadable answer shows a toast
                        // and keeps it open so the user can retry.
                        if (result != null && result.result == SyncTemplate.SYNC_SUCCESS) {
                            doOk();
                        } else {
                            T.showShort(getActivity(), getString(R.string.operation_failed));
                        }
                    }
                });
            }
        });
    }

    /**
     * 关闭好友
     */
    private void closeFriend(String friendId) throws IOException {
        // Builds the same body shape as deleteFriend, sent to the closeFriend endpoint.
        if (!Network.isConnected(getActivity())) {
            SyncBiz.showNetworkToast();
            return;
        }
        if (!LoginConfig.isUserLogined()) {
            T.showShort(getActivity(), R.string.login_first);
            return;
        }
        final String closeFriendUrl = Constants.SYNC_SERVER_BASE + "/friend/closeFriend";
        final JSONObject jsonParams = LoginConfig.getJSONParams();

        try {
            jsonParams.put("friend_id", friendId);
        } catch (Exception e) {
            L.e(e);
        }

        HttpUtil.postJsonCall(closeFriendUrl, jsonParams.toString()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Result result = parseResult(response.body().string(), Result.class);
                if (L.isDebug) {
                    L.v("close friend: jsonResult=%s", JSON.toJSONString(result, true));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        if (result != null && result.result == SyncTemplate.SYNC_SUCCESS) {
                            doOk();
                        } else {
                            T.showShort(getActivity(), getString(R.string.operation_failed));
                        }
                    }
                });
            }
        });
    }

    /**
     * 好友备注设置
     */
    private void commentFriend(String friendId, String comment) throws IOException {
        if (!Network.isConnected(getActivity())) {
            SyncBiz.showNetworkToast();
            return;
        }
        if (!LoginConfig.isUserLogined()) {
            T.showShort(getActivity(), R.string.login_first);
            return;
        }
        final String commentFriendUrl = Constants.SYNC_SERVER_BASE + "/friend/commentFriend";
        final JSONObject jsonParams = LoginConfig.getJSONParams();

        try {
            jsonParams.put("friend_id", friendId);
            // friend_comment carries the trimmed text from doCommentFriend.
            jsonParams.put("friend_comment", comment);
        } catch (Exception e) {
            L.e(e);
        }
        HttpUtil.postJsonCall(commentFriendUrl, jsonParams.toString()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Result result = parseResult(response.body().string(), Result.class);
                if (L.isDebug) {
                    L.v("comment friend: jsonResult=%s", JSON.toJSONString(result, true));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        if (result != null && result.result == SyncTemplate.SYNC_SUCCESS) {
                            doOk();
                        } else {
                            T.showShort(getActivity(), getString(R.string.operation_failed));
                        }
                    }
                });
            }
        });
    }

    /**
     * 添加好友
     */
    private void addFriend(String friendId) throws IOException {
        if (!Network.isConnected(getActivity())) {
            SyncBiz.showNetworkToast();
            return;
        }
        if (!LoginConfig.isUserLogined()) {
            T.showShort(getActivity(), R.string.login_first);
            return;
        }
        final String addFriendUrl = Constants.SYNC_SERVER_BASE + "/friend/addFriend";
        final JSONObject jsonParams = LoginConfig.getJSONParams();

        try {
            jsonParams.put("friend_id", friendId);
            // app is added only to this request, taking the value of Constants.APP.
            jsonParams.put("app", Constants.APP);
        } catch (Exception e) {
            L.e(e);
        }
        HttpUtil.postJsonCall(addFriendUrl, jsonParams.toString()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike the other requests, this body is parsed with org.json and the result code
                // read directly. getInt throws JSONException when result is missing or not a
                // number, which lands in the catch below.
                String responseStr = null;
                try {
                    responseStr = response.body().string();
                    JSONObject jsonResult = new JSONObject(responseStr);
                    if (L.isDebug) {
                        L.d("add friend: jsonResult=" + jsonResult.toString(4));
                    }
                    // Held as a final int so the posted Runnable can read it on the UI thread.
                    final int result = jsonResult.getInt("result");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            // ALREADY_FRIEND and FRIEND_ID_NOT_EXIST reuse the warning line and
                            // keep the dialog open for another id. Any other code leaves it open
                            // as well, with add_frind_failed passed to T.showShort.
                            if (result == SyncTemplate.SYNC_SUCCESS) {
                                doOk();
                            } else if (result == SyncTemplate.ALREADY_FRIEND) {
                                warnMsgTv.setText(R.string.already_friend);
                                warnMsgTv.setVisibility(View.VISIBLE);
                            } else if (result == SyncTemplate.FRIEND_ID_NOT_EXIST) {
                                warnMsgTv.setText(R.string.friend_not_exist);
                                warnMsgTv.setVisibility(View.VISIBLE);
                            } else {
                                T.showShort(getActivity(), R.string.add_frind_failed);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // An unparsable body, unlike a bad result code, also closes the dialog through
                    // onCancel, which for ADD only dismisses.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            T.showShort(getActivity(), R.string.add_frind_failed);
                            onCancel();
                        }
                    });
                    L.e("responseStr=%s", responseStr);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The server's answer, or null when the body is no such JSON object: fastjson throws on an
     * error page and gives null for an empty body.
     */
    static <E extends Result> E parseResult(String json, Class<E> cls) {
        try {
            return JSON.parseObject(json, cls);
        } catch (com.alibaba.fastjson.JSONException e) {
            L.e(e);
            return null;
        }
    }

    /**
     * The host is notified before the dialog is dismissed. The callbacks call it only while the
     * fragment is added.
     */
    private void doOk() {
        if (mListener != null) {
            mListener.onDialogOk(requestCode);
        }
        getDialog().dismiss();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        // For AGREE the cancel button sends a reject request, and the dialog stays open unless
        // that succeeds. Every other action just closes.
        if (action == Action.AGREE) {
            rejectFriend();
        } else {
            getDialog().dismiss();
        }
    }

}
