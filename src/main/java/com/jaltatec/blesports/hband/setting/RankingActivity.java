/*
 * Shows a weekly step ranking fetched from the sync server as a list. onCreate builds the list
 * view and its adapter over an empty list, then getRanking posts to the server and returns. A
 * successful reply is parsed on an OkHttp worker thread into rows, which are handed to the main
 * thread through mHandler, appended to dataList and announced to the adapter. RankAdapter draws
 * each row as its one-based place, a display name, an avatar loaded by Picasso and a step count,
 * and the back button closes the screen.
 */
package com.jaltatec.blesports.hband.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.RankEntity;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity {
	
	/**
	 * The adapter holds this very list, not a copy, so it is changed only on the main thread and
	 * each change is followed by notifyDataSetChanged.
	 */
	private List<RankEntity> dataList;
	public static final String EXTRA_START_TIME = "extra_start_time";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().init(this);

		setContentView(R.layout.hband_rank_list);
		ButterKnife.bind(this);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);

		// Must run before getRanking(): the response callback appends to dataList and notifies
		// adapter on the main thread, and both are created here.
		initListView();
		try {
			getRanking();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created when the activity is instantiated, which happens on the main thread, so runnables
	 * posted to it run where views may be touched.
	 */
	private Handler mHandler = new Handler();

	
	/**
	 * Sends a POST with an empty body and is handled later on an OkHttp thread. A failed call, a
	 * non-zero result or a reply missing any expected field adds nothing to the list.
	 */
	private void getRanking() throws Exception{
		String url = Constants.SYNC_SERVER_BASE + "/score/stepWeekKoomii";//周排名
		HttpUtil.postJsonCall(url, "").enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject jsonResult = new JSONObject(response.body().string());

					if (L.isDebug) {L.d("sync: jsonResult=" + jsonResult.toString(4));}
					// The reply must carry an integer "result"; 0 is the only value treated as
					// success here.
					int result = jsonResult.getInt("result");
					if (result != 0) return;
					JSONArray array = jsonResult.getJSONArray("score_step_week");
					// Rows are appended in server order, and the adapter numbers them by that
					// order, so the ranking is whatever order the server sends. They are read
					// into rows first: a malformed row leaves the list as it was.
					final List<RankEntity> rows = new ArrayList<RankEntity>();
					for(int i = 0; i< array.length(); i++){
						JSONObject option = array.getJSONObject(i);
						RankEntity rankEntity = new RankEntity();
						// Every row read from this endpoint gets type 0.
						rankEntity.setType(0);
						rankEntity.setUser_id(option.getString("user_id"));
						rankEntity.setNick_name(option.getString("nick_name"));
						// The "step" field becomes the number shown in the step column of the row.
						rankEntity.setValue(option.getInt("step"));
						rows.add(rankEntity);
					}
					// The adapter's list is changed and the change reported on the main thread
					// because ListView may only be updated there.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							dataList.addAll(rows);
							adapter.notifyDataSetChanged();
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@OnClick(R.id.iv_back)
	public void onBack() {
		finish();
	}

	/**
	 * Assigned in initListView, and the posted runnable reaches it when a reply arrives, so it
	 * must exist before then.
	 */
	private BaseAdapter adapter;
	private void initListView() {
		ListView listView = (ListView) findViewById(R.id.lv_rank);
		dataList = new ArrayList<RankEntity>();
		adapter = new RankAdapter(this, dataList);
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * An inner class so Picasso can use RankingActivity.this as its context. The given list is
	 * kept as is, so rows later added to dataList appear after notifyDataSetChanged; a null list
	 * is replaced by an empty one.
	 */
	class RankAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		List<RankEntity> ranks;

		public RankAdapter(Context context, List<RankEntity> ranks) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			if (ranks != null) {
				this.ranks = ranks;
			} else {
				this.ranks = new ArrayList<RankEntity>();
			}
		}

		@Override
		public int getCount() {
			return ranks.size();
		}

		@Override
		public Object getItem(int position) {
			return ranks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable if rows are inserted ahead of
			// others.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup viewgroup;

			// A recycled row is reused as is; otherwise a new one is inflated without a parent.
			if (convertView != null) {
				viewgroup = (ViewGroup) convertView;
			} else {
				viewgroup = (ViewGroup) inflater.inflate(R.layout.hband_rank_list_item, null);
			}

			RankEntity item = (RankEntity) getItem(position);

			ImageView ivAvatar = (ImageView) viewgroup.findViewById(R.id.iv_avatar);
			TextView tvUserName = (TextView) viewgroup.findViewById(R.id.tv_user_name);
			TextView tvStepNum = (TextView) viewgroup.findViewById(R.id.tv_step_num);
			// The avatar URL is SERVER_AVATAR_DIR, then user_id, then ".png"; the head drawable is
			// shown until the image loads.
			Picasso.with(RankingActivity.this).load(Constants.SERVER_AVATAR_DIR+item.getUser_id()+".png").placeholder(R.drawable.head).into(ivAvatar);
			// When nick_name is null the name falls back to the text of user_id before the first
			// '@', so "abc@def" gives "abc". With no '@' or a null user_id, the name stays empty.
			String name = "";
			if(item.getNick_name() !=null){
				name = item.getNick_name();
			}else{
				if(item.getUser_id() !=null){
					int atIndex = item.getUser_id().indexOf("@");
					if(atIndex!=-1){
						name = item.getUser_id().substring(0, atIndex);
					}
				}
			}
			// The place is position + 1, so the first row reads "1: " followed by the name.
			tvUserName.setText(String.format("%d: %s", position +1, name));
			// A space is appended after the step count.
			tvStepNum.setText(item.getValue()+" ");
			return viewgroup;
		}
	}
	
}
