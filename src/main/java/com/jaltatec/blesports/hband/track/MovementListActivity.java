/*
 * Lists every saved track and hands the tapped one back to the activity that started this screen.
 * onCreate installs the crash handler, sets the layout, binds views and then loads the rows, in
 * that order, because binding needs the content view. Tapping a row puts its TrackEntity into the
 * result Intent under EXTRA_TRACK_ENTITY with RESULT_OK and finishes. The back button finishes
 * without setting a result, so the caller receives Android's default RESULT_CANCELED. The adapter
 * shows distance in kilometres or miles according to SettingConfig.
 */
package com.jaltatec.blesports.hband.track;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.TrackEntity;
import com.jaltatec.blesports.gps.track.TrackBiz;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.UnitConverter;
import com.jaltatec.library.utils.trinea.StringUtils;

import java.util.List;

public class MovementListActivity extends AppCompatActivity{

    /**
     * Key for the chosen TrackEntity in the result Intent; the caller must read the extra with
     * this same key.
     */
    public static final String EXTRA_TRACK_ENTITY = "trackEntity";
    @BindView(R.id.list) ListView listView;
    /**
     * The same list the adapter shows, so a click position indexes straight into it.
     */
    private List<TrackEntity> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_movement_list);
        ButterKnife.bind(this);

        initListView();
    }

    private void initListView(){
        // Tracks are loaded once here; the list is not refreshed while the screen stays open.
        datas = TrackBiz.getInstance().findAll();
        listView.setAdapter(new ListAdapter(datas));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItem(position);
            }
        });
    }

    private void onItem(int position) {
        // position comes straight from the ListView; with no header rows it matches the adapter's
        // indexes.
        TrackEntity trackEntity = datas.get(position);
        Intent data = new Intent();
        data.putExtra(EXTRA_TRACK_ENTITY, trackEntity);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * No setResult here, so the caller sees a cancelled result.
     */
    @OnClick(R.id.btn_back) public void onBack(){
        finish();
    }

    class ListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<TrackEntity> data;
        public ListAdapter(List<TrackEntity> data) {
            inflater = LayoutInflater.from(MovementListActivity.this);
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
            // The id is just the row position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in, otherwise inflates a new one; either
            // way every text is overwritten below, so no old values remain.
            ViewGroup layout = convertView != null ? (ViewGroup)convertView : (ViewGroup)inflater.inflate(R.layout.hband_movement_list_item, null);

            final TrackEntity trackEntity = (TrackEntity) getItem(position);
            ((TextView)layout.findViewById(R.id.start_time)).setText(DateUtil.toDateTimeString(trackEntity.getStart()));
            final TextView kmView = (TextView) layout.findViewById(R.id.km);
            final TextView kmUnitView = (TextView) layout.findViewById(R.id.km_unit);
            // Meters become kilometres, for example 5230 m gives 5.23; with imperial settings the
            // value is converted to miles and the label switches to mi.
            double value = trackEntity.getMeter()/1000f;
            int unitResId = R.string.km;
            if (!SettingConfig.isMetric()) {
                value = UnitConverter.kmToMileDouble(value);
                unitResId = R.string.mi;
            }
            // Distance is shown with two decimals, for example 5.23.
            kmView.setText(StringUtils.formatUS("%.2f", value));
            kmUnitView.setText(unitResId);
            ((TextView)layout.findViewById(R.id.kcal)).setText(""+trackEntity.getKcal());
            ((TextView)layout.findViewById(R.id.name)).setText(trackEntity.getName());
            ((TextView)layout.findViewById(R.id.active_time)).setText(DateUtil.formatTimeFromSecond(trackEntity.getActive_sec()));
            return layout;
        }
    }
}
