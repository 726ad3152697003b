/*
 * Maps the track table, one row per recorded workout. Per-point series for altitude, coordinates,
 * speed and heart rate are packed into text columns, while summary figures such as ranges, totals
 * and targets sit in flat numeric columns next to SyncEntity's shared ones. ORMLite reads and
 * writes the annotated fields directly, so the accessors only serve app code and renaming a field
 * renames its column.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One GPS workout.
 */
@DatabaseTable(tableName = "track")
public class TrackEntity extends SyncEntity implements Serializable {
    /**
     * name is free text with no uniqueness constraint, so two tracks may share it.
     */
    @DatabaseField
    private String name;
    /**
     * Start and end are text here, unlike the int seconds SleepEntity uses, so comparing them is
     * string comparison.
     */
    @DatabaseField
    private String start;
    @DatabaseField
    private String end;
    /**
     * Each series is one text column holding the whole workout, so a long track makes a large row.
     */
    @DatabaseField
    private String altitude_array;
    @DatabaseField
    private String coordinate_array;
    @DatabaseField
    private String speed_array;
    /**
     * bpm_array shares its name with the HrmIntervalEntity column, but the two live in separate
     * tables and share nothing but the name.
     */
    @DatabaseField
    private String bpm_array;
    /**
     * Cadence, speed, v_speed and heart rate each keep their own max, min and average columns;
     * cadence and heart rate are ints, the speed figures doubles.
     */
    @DatabaseField
    private int cadence_max;
    @DatabaseField
    private int cadence_min;
    @DatabaseField
    private int cadence_avg;
    /**
     * Stored apart from the series strings, so a writer that changes the points must update it
     * too.
     */
    @DatabaseField
    private int total_point;
    /**
     * Speeds are doubles, so fractional values survive storage, unlike the int cadence figures.
     */
    @DatabaseField
    private double speed_max;
    @DatabaseField
    private double speed_avg;
    @DatabaseField
    private double speed_min;
    @DatabaseField
    private double v_speed_max;
    @DatabaseField
    private double v_speed_avg;
    @DatabaseField
    private double v_speed_min;
    /**
     * perimeter and area are doubles; nothing in this class derives them from coordinate_array.
     */
    @DatabaseField
    private double perimeter;
    /**
     * Whole seconds only, being an int.
     */
    @DatabaseField
    private int active_sec;
    @DatabaseField
    private int hrm_max;
    @DatabaseField
    private int hrm_avg;
    @DatabaseField
    private int hrm_min;
    /**
     * A plain int whose values this class does not interpret; type below is a separate column.
     */
    @DatabaseField
    private int mode;
    @DatabaseField
    private int step;
    /**
     * The four targets are ints, so a target distance in km can only be a whole number; an unset
     * target stays 0.
     */
    @DatabaseField
    private int target_km;
    @DatabaseField
    private int target_kcal;
    @DatabaseField
    private int target_minute;
    @DatabaseField
    private int target_step;
    /**
     * meter and kcal are ints here, while PedometerEntity keeps kcal as a double, so copying a
     * daily kcal into a track drops the fraction.
     */
    @DatabaseField
    private int meter;
    @DatabaseField
    private int kcal;
    @DatabaseField
    private double area;
    /**
     * Separate from mode; both default to 0 when unset.
     */
    @DatabaseField
    private int type;

    /**
     * Accessors map one to one onto the fields and do no conversion or checking.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getAltitude_array() {
        return altitude_array;
    }

    public void setAltitude_array(String altitude_array) {
        this.altitude_array = altitude_array;
    }

    public String getCoordinate_array() {
        return coordinate_array;
    }

    public void setCoordinate_array(String coordinate_array) {
        this.coordinate_array = coordinate_array;
    }

    public String getSpeed_array() {
        return speed_array;
    }

    public void setSpeed_array(String speed_array) {
        this.speed_array = speed_array;
    }

    public String getBpm_array() {
        return bpm_array;
    }

    public void setBpm_array(String bpm_array) {
        this.bpm_array = bpm_array;
    }

    public int getCadence_max() {
        return cadence_max;
    }

    public void setCadence_max(int cadence_max) {
        this.cadence_max = cadence_max;
    }

    public int getCadence_min() {
        return cadence_min;
    }

    public void setCadence_min(int cadence_min) {
        this.cadence_min = cadence_min;
    }

    public int getCadence_avg() {
        return cadence_avg;
    }

    public void setCadence_avg(int cadence_avg) {
        this.cadence_avg = cadence_avg;
    }

    public int getTotal_point() {
        return total_point;
    }

    public void setTotal_point(int total_point) {
        this.total_point = total_point;
    }

    public double getSpeed_max() {
        return speed_max;
    }

    public void setSpeed_max(double speed_max) {
        this.speed_max = speed_max;
    }

    public double getSpeed_avg() {
        return speed_avg;
    }

    public void setSpeed_avg(double speed_avg) {
        this.speed_avg = speed_avg;
    }

    public double getSpeed_min() {
        return speed_min;
    }

    public void setSpeed_min(double speed_min) {
        this.speed_min = speed_min;
    }

    public double getV_speed_max() {
        return v_speed_max;
    }

    public void setV_speed_max(double v_speed_max) {
        this.v_speed_max = v_speed_max;
    }

    public double getV_speed_avg() {
        return v_speed_avg;
    }

    public void setV_speed_avg(double v_speed_avg) {
        this.v_speed_avg = v_speed_avg;
    }

    public double getV_speed_min() {
        return v_speed_min;
    }

    public void setV_speed_min(double v_speed_min) {
        this.v_speed_min = v_speed_min;
    }

    public double getPerimeter() {
        return perimeter;
    }

    public void setPerimeter(double perimeter) {
        this.perimeter = perimeter;
    }

    public int getActive_sec() {
        return active_sec;
    }

    public void setActive_sec(int active_sec) {
        this.active_sec = active_sec;
    }

    public int getHrm_max() {
        return hrm_max;
    }

    public void setHrm_max(int hrm_max) {
        this.hrm_max = hrm_max;
    }

    public int getHrm_avg() {
        return hrm_avg;
    }

    public void setHrm_avg(int hrm_avg) {
        this.hrm_avg = hrm_avg;
    }

    public int getHrm_min() {
        return hrm_min;
    }

    public void setHrm_min(int hrm_min) {
        this.hrm_min = hrm_min;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getTarget_km() {
        return target_km;
    }

    public void setTarget_km(int target_km) {
        this.target_km = target_km;
    }

    public int getTarget_kcal() {
        return target_kcal;
    }

    public void setTarget_kcal(int target_kcal) {
        this.target_kcal = target_kcal;
    }

    public int getTarget_minute() {
        return target_minute;
    }

    public void setTarget_minute(int target_minute) {
        this.target_minute = target_minute;
    }

    public int getTarget_step() {
        return target_step;
    }

    public void setTarget_step(int target_step) {
        this.target_step = target_step;
    }

    public int getMeter() {
        return meter;
    }

    public void setMeter(int meter) {
        this.meter = meter;
    }

    public int getKcal() {
        return kcal;
    }

    public void setKcal(int kcal) {
        this.kcal = kcal;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
