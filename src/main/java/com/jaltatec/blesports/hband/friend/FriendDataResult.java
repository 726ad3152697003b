package com.jaltatec.blesports.hband.friend;

import com.jaltatec.blesports.db.HrmIntervalEntity;
import com.jaltatec.blesports.db.HrmTestEntity;
import com.jaltatec.blesports.db.PedometerEntity;
import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.sync.Result;

import java.util.List;

/**
 * Parsed by fastjson from the getFriendData response: a friend's day. Field names must match the
 * JSON keys.
 */
public class FriendDataResult extends Result {
    public SleepEntity sleep_data;
    public List<HourStep> sleep_detail_data;
    public PedometerEntity pedo_data;
    public List<HourStep> pedo_detail_data;
    public HrmIntervalEntity hrm_data;
    public List<HrmTestEntity> hrm_test_data;

    public static class HourStep {
        public int hour;
        public int step;
    }
}
