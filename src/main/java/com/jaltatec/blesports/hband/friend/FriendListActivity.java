/*
 * Shows the signed-in user's friends in a list loaded from the sync server, and lets the user act
 * on one friend through an action sheet. findFriends posts the login parameters and parses the
 * reply on OkHttp's thread, then swaps in a new FriendListAdapter on the UI thread. Each row is
 * labeled and colored from the friend's state and my_state codes. Tapping a row stores that friend
 * in the shared friend field. The sheet then either posts agree or reject directly through
 * operateFriend, or opens FriendDialogFragment, which reads the same friend and calls onDialogOk
 * to reload the list. When the activity is started with a senderId extra, an agree dialog for that
 * sender opens on top of the loading list.
 */
package com.jaltatec.blesports.hband.friend;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.baoyz.actionsheet.ActionSheet;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.Result;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends AppCompatActivity implements FriendDialogFragment.OnFriendDialogListener {

    /**
     * Shown in place of a friend's comment when the server sends none; it is filled in when the
     * views are bound.
     */
    @BindString(R.string.no_comment)
    String NO_COMMENT;

    @BindView(R.id.lv_friend)
    ListView listView;
    @BindView(R.id.empty_view)
    View emptyView;

    /**
     * Stays null until the first successful findFriends reply, and is replaced on each later reply
     * together with the adapter that draws it.
     */
    private List<FriendResult.Friend> friendList;
    /**
     * The friend that the next dialog or agree/reject request acts on. onFriend or
     * showAgreeFriendDialog sets it, and showDialog and operateFriend read it, so it must be set
     * before either of those runs.
     */
    private FriendResult.Friend friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashHandler.getInstance().init(this);

        setContentView(R.layout.hband_friend_list);
        // Binding has to follow setContentView, because the views are looked up in the window's
        // decor view.
        ButterKnife.bind(this);

        setStatusBarColor();

        // Starts the first asynchronous load; the list shows the empty view until a successful
        // reply arrives.
        initListView();

        final String senderId = getIntent().getStringExtra("senderId");
        if (L.isDebug) {
            L.i("senderId=%s", senderId);
        }
        // Only a launching intent that carries a senderId opens the agree dialog; otherwise the
        // activity just shows the list.
        if (senderId != null) {
            showAgreeFriendDialog(senderId);
        }
    }

    /**
     * Builds a Friend holding only the two ids, which is what the AGREE dialog is given. The
     * comment and both state codes stay at their Java defaults, null and 0.
     */
    private void showAgreeFriendDialog(String friend_id) {
        friend = new FriendResult.Friend();
        friend.user_id = LoginConfig.getUserId();
        friend.friend_id = friend_id;

        showDialog(FriendDialogFragment.Action.AGREE);
    }

    private void initListView() {
        // ListView keeps the empty view visible while no adapter is set or while the adapter
        // reports zero rows.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes friendList, which is always the list that the current adapter
                // was built from.
                onFriend(friendList.get(position));
            }
        });

        try {
            findFriends();
        } catch (IOException e) {
            L.e(e);
        }
    }

    @OnClick(R.id.iv_back)
    void onBack() {
        finish();
    }

    @OnClick(R.id.iv_add)
    void onAdd() {
        // Opened without a friend, unlike the other actions, which go through showDialog with the
        // stored friend.
        FriendDialogFragment friendDialog = FriendDialogFragment.newInstance(FriendDialogFragment.Action.ADD);
        friendDialog.show(getSupportFragmentManager(), "fragment_friend_dialog");
    }

    /**
     * Draws one row per Friend from the list it was given. It never changes that list; a reload
     * builds a new adapter instead.
     */
    class FriendListAdapter extends BaseAdapter {
        List<FriendResult.Friend> data;
        LayoutInflater inflater;

        public FriendListAdapter(List<FriendResult.Friend> data) {
            inflater = LayoutInflater.from(FriendListActivity.this);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id points to a different friend after a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup view;
            // Only freshly inflated rows get the colors tag, so every row, reused or new, carries
            // it when the colors are read below.
            if (convertView != null) {
                view = (ViewGroup) convertView;
            } else {
                view = (ViewGroup) inflater.inflate(R.layout.hband_friend_list_item, null);
                // The layout's colors, given back below to a recycled row that was painted red.
                view.setTag(new ColorStateList[]{
                        ((TextView) view.findViewById(R.id.tv_friend_comment)).getTextColors(),
                        ((TextView) view.findViewById(R.id.tv_friend_id)).getTextColors(),
                        ((TextView) view.findViewById(R.id.tv_state)).getTextColors()});
            }

            FriendResult.Friend friend = (FriendResult.Friend) getItem(position);


            ImageView ivHead = (ImageView) view.findViewById(R.id.iv_head);
            // The avatar URL is SERVER_AVATAR_DIR + friend_id + ".png"; for example, friend_id
            // "42" loads SERVER_AVATAR_DIR + "42.png", and the default head shows while it loads.
            Picasso.with(FriendListActivity.this).load(Constants.SERVER_AVATAR_DIR + friend.friend_id + ".png")
                    .placeholder(R.mipmap.icon_my_head_big).into(ivHead);

            TextView tvFriendComment = (TextView) view.findViewById(R.id.tv_friend_comment);
            // A missing comment shows the no_comment string rather than an empty label.
            if (friend.friend_comment == null) {
                tvFriendComment.setText(NO_COMMENT);
            } else {
                tvFriendComment.setText(friend.friend_comment);
            }

            TextView tvFriendId = (TextView) view.findViewById(R.id.tv_friend_id);
            tvFriendId.setText(friend.friend_id);

            TextView tvState = (TextView) view.findViewById(R.id.tv_state);
            // a recycled row may have had the state hidden or the texts painted red
            tvState.setVisibility(View.VISIBLE);
            // The layout colors are restored first, so each branch below only has to paint red and
            // never has to undo it.
            ColorStateList[] colors = (ColorStateList[]) view.getTag();
            tvFriendComment.setTextColor(colors[0]);
            tvFriendId.setTextColor(colors[1]);
            tvState.setTextColor(colors[2]);
            // The branches are checked in order and the first match wins. For example, state
            // REJECT with my_state CLOSE still reads friend_reject in red.
            if (friend.state == FriendState.REJECT.getValue()) {
                tvState.setText(R.string.friend_reject);
                setRed(tvFriendComment, tvFriendId, tvState);
            } else if (friend.my_state == MyState.CLOSE.getValue()) {
                tvState.setText(R.string.me_closed);

                if (friend.state == FriendState.CLOSE.getValue()) {
                    setRed(tvFriendComment, tvFriendId, tvState);
                }
            } else if (friend.state == FriendState.CLOSE.getValue()) {
                tvState.setText(R.string.friend_closed);
                setRed(tvFriendComment, tvFriendId, tvState);

                if (friend.my_state == MyState.CLOSE.getValue()) {
                    tvState.setText(R.string.me_closed);
                }
            } else if (friend.my_state == MyState.WAIT.getValue()) {
                tvState.setText(R.string.wait_me_agree);
                setRed(tvFriendComment, tvFriendId, tvState);
            } else if (friend.state == FriendState.WAIT.getValue()) {
                tvState.setText(R.string.wait_friend_agree);
                setRed(tvFriendComment, tvFriendId, tvState);
            } else {
                // Any other combination hides the state line and keeps the layout colors.
                tvState.setVisibility(View.GONE);
            }

            return view;
        }

        private void setRed(TextView tvFriendComment, TextView tvFriendId, TextView tvState) {
            tvState.setTextColor(Color.parseColor("#f97b7f"));
            tvFriendComment.setTextColor(Color.parseColor("#f97b7f"));
            tvFriendId.setTextColor(Color.parseColor("#f97b7f"));
        }
    }

    /**
     * Chooses the sheet's buttons from the friend's codes, which are checked in order. The index
     * passed to onOtherButtonClick is the button's position in setOtherButtonTitles, so reordering
     * the titles means reordering the switch too. If no branch matches, the sheet shows only the
     * cancel button.
     */
    private void onFriend(FriendResult.Friend friend) {
        // Stored here so that the dialogs and requests started from the sheet act on this friend.
        this.friend = friend;

        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setCancelableOnTouchOutside(true);
        if (friend.state == FriendState.REJECT.getValue()) {
            builder.setOtherButtonTitles(getString(R.string.delete_friend))
                    .setListener(new MyActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            showDialog(FriendDialogFragment.Action.DELETE);
                        }
                    });
        } else if (friend.my_state == MyState.WAIT.getValue()) {
            builder.setOtherButtonTitles(getString(R.string.agree_friend), getString(R.string.reject_friend))
                    .setListener(new MyActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            switch (index) {
                                case 0:
                                    agreeFriend();
                                    break;
                                case 1:
                                    rejectFriend();
                                    break;
                            }
                        }
                    });
        } else if (friend.my_state == MyState.CLOSE.getValue()) {
            builder.setOtherButtonTitles(getString(R.string.comment_name), getString(R.string.agree_friend), getString(R.string.delete_friend))
                    .setListener(new MyActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            switch (index) {
                                case 0:
                                    showDialog(FriendDialogFragment.Action.COMMENT);
                                    break;
                                case 1:
                                    agreeFriend();
                                    break;
                                case 2:
                                    showDialog(FriendDialogFragment.Action.DELETE);
                                    break;
                            }
                        }
                    });
        } else if (friend.state == FriendState.WAIT.getValue()) {
            builder.setOtherButtonTitles(getString(R.string.comment_name), getString(R.string.delete_friend))
                    .setListener(new MyActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            switch (index) {
                                case 0:
                                    showDialog(FriendDialogFragment.Action.COMMENT);
                                    break;
                                case 1:
                                    showDialog(FriendDialogFragment.Action.DELETE);
                                    break;
                            }
                        }
                    });
        } else if (friend.state == FriendState.CLOSE.getValue() || friend.state == FriendState.AGREE.getValue() || friend.my_state == MyState.AGREE.getValue()) {
            builder.setOtherButtonTitles(getString(R.string.comment_name), getString(R.string.delete_friend), getString(R.string.close_friend))
                    .setListener(new MyActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            switch (index) {
                                case 0:
                                    showDialog(FriendDialogFragment.Action.COMMENT);
                                    break;
                                case 1:
                                    showDialog(FriendDialogFragment.Action.DELETE);
                                    break;
                                case 2:
                                    showDialog(FriendDialogFragment.Action.CLOSE);
                                    break;
                            }
                        }
                    });
        }
        builder.show();
    }

    /**
     * Passes the stored friend to the dialog, which reports back through onDialogOk.
     */
    private void showDialog(FriendDialogFragment.Action action) {
        FriendDialogFragment friendDialog = FriendDialogFragment.newInstance(action, friend);
        friendDialog.show(getSupportFragmentManager(), "fragment_friend_dialog");
    }

    private void agreeFriend() {
        try {
            operateFriend("/friend/agreeFriend");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void rejectFriend() {
        try {
            operateFriend("/friend/rejectFriend");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * action is the path appended to SYNC_SERVER_BASE, for example "/friend/agreeFriend". Nothing
     * is sent without a network or a login. Otherwise the login parameters plus friend_id are
     * posted, and only a reply whose result equals SYNC_SUCCESS reloads the list. A failed call or
     * any other result leaves the list as it is.
     */
    private void operateFriend(String action) throws IOException {
        if (!Network.isConnected(this)) {
            SyncBiz.showNetworkToast();
        } else {
            if (!LoginConfig.isUserLogined()) {
                T.showShort(this, R.string.login_first);
            } else {
                JSONObject json = LoginConfig.getJSONParams();
                try {
                    json.put("friend_id", friend.friend_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Call call = HttpUtil.postJsonCall(Constants.SYNC_SERVER_BASE + action, json.toString());
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        L.e(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // This runs on OkHttp's callback thread, and a response body can be read
                        // only once.
                        String json = response.body().string();

                        // A reply that parses to null counts the same as a failed one below.
                        Result jsonResult = FriendDialogFragment.parseResult(json, Result.class);
                        if (L.isDebug) {
                            L.v("agree or reject user: jsonResult=%s", JSON.toJSONString(jsonResult, true));
                        }
                        if (jsonResult != null && jsonResult.result == SyncTemplate.SYNC_SUCCESS) { // 请求成功
                            // This runs on OkHttp's callback thread; findFriends may show a toast,
                            // so it runs on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        findFriends();
                                    } catch (IOException e) {
                                        L.e(e);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts only the login parameters to /friend/findFriends. It applies the same network and
     * login checks as operateFriend, and the list changes only on a SYNC_SUCCESS reply.
     */
    private void findFriends() throws IOException {
        if (!Network.isConnected(this)) {
            SyncBiz.showNetworkToast();
        } else {
            if (!LoginConfig.isUserLogined()) {
                T.showShort(this, R.string.login_first);
            } else {
                JSONObject json = LoginConfig.getJSONParams();

                Call call = HttpUtil.postJsonCall(Constants.SYNC_SERVER_BASE + "/friend/findFriends", json.toString());
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        L.e(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();

                        // Parsing stays off the UI thread; only the view update is posted back.
                        FriendResult jsonResult = FriendDialogFragment.parseResult(json, FriendResult.class);
                        if (L.isDebug) {
                            L.v("find friend: jsonResult=%s", JSON.toJSONString(jsonResult, true));
                        }
                        if (jsonResult != null && jsonResult.result == SyncTemplate.SYNC_SUCCESS) { // 请求成功
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter calls size() on this list, so a successful response
                                    // has to carry a friends array. Swapped here with the adapter, so
                                    // a row tap reads the list that row was drawn from.
                                    friendList = jsonResult.friends;
                                    // Setting a new adapter redraws every row and shows or hides
                                    // the empty view to match.
                                    listView.setAdapter(new FriendListAdapter(friendList));
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDialogOk(int requestCode) {
        try {
            findFriends();
        } catch (IOException e) {
            L.e(e);
        }
    }

    private void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);
    }

    /**
     * Supplies an empty onDismiss, so each sheet listener above needs only onOtherButtonClick;
     * cancelling or tapping outside does nothing more.
     */
    abstract class MyActionSheetListener implements ActionSheet.ActionSheetListener {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the launching
        // one.
        setIntent(intent);
    }
}
