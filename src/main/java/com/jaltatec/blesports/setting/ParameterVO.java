/*
 * Holds the band's settings as read from or written to its two parameter pages and compares two
 * snapshots. equals needs every value of page 1 and page 2 to be equal. The difference helpers
 * return a SettingConfig code for the first page 2 value or body value that differs, checked in a
 * fixed order, so only one code comes back even when several values changed.
 */
package com.jaltatec.blesports.setting;

import java.io.Serializable;

/**
 * The band's parameter pages: page 1 holds the profile and targets, page 2 the unit and bike
 * sizes. page tells which page a parsed packet was.
 */
public class ParameterVO implements Serializable {
    private int page;
    private int unit;
    private int height;
    private int weight;
    private int stride;
    private int targetType;
    private int targetValue;
    private int age;
    private int gender;
    private int timeZone;
    private int hrmInterval;
    private int targetTypeOnce;
    private int targetValueOnce;
    private int bikePerimeter;
    /**
     * bikeCrank is a float compared with != in getPage2Defference, so any rounding difference
     * between two readings counts as a change.
     */
    private float bikeCrank;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int getHrmInterval() {
        return hrmInterval;
    }

    public void setHrmInterval(int hrmInterval) {
        this.hrmInterval = hrmInterval;
    }

    public int getTargetTypeOnce() {
        return targetTypeOnce;
    }

    public void setTargetTypeOnce(int targetTypeOnce) {
        this.targetTypeOnce = targetTypeOnce;
    }

    public int getTargetValueOnce() {
        return targetValueOnce;
    }

    public void setTargetValueOnce(int targetValueOnce) {
        this.targetValueOnce = targetValueOnce;
    }

    public int getBikePerimeter() {
        return bikePerimeter;
    }

    public void setBikePerimeter(int bikePerimeter) {
        this.bikePerimeter = bikePerimeter;
    }

    public float getBikeCrank() {
        return bikeCrank;
    }

    public void setBikeCrank(float bikeCrank) {
        this.bikeCrank = bikeCrank;
    }

    /**
     * Same values on both pages; page itself is not compared.
     */
    @Override
    public boolean equals(Object o) {
        // Anything that is not a ParameterVO, null included, is unequal, while instanceof also
        // accepts subclasses.
        if (!(o instanceof ParameterVO)) {
            return false;
        }
        ParameterVO vo = (ParameterVO) o;
        // Page 2 matches when getPage2Defference reports 0. unit is checked on both sides of this
        // test, because the page 1 comparison covers it as well.
        return equalsPage1(vo) && getPage2Defference(vo) == 0;
    }

    /**
     * Compares every field except page, bikePerimeter and bikeCrank, so a change only in the bike
     * sizes still returns true.
     */
    public boolean equalsPage1(ParameterVO vo) {
        return unit == vo.unit && height == vo.height && weight == vo.weight && stride == vo.stride
                && targetType == vo.targetType && targetValue == vo.targetValue && age == vo.age
                && gender == vo.gender && timeZone == vo.timeZone && hrmInterval == vo.hrmInterval
                && targetTypeOnce == vo.targetTypeOnce && targetValueOnce == vo.targetValueOnce;
    }

    /**
     * The first page 2 value that differs, as a SettingConfig TYPE_ code, or 0.
     */
    public int getPage2Defference(ParameterVO vo) {
        // The order decides which code wins. When unit and bikeCrank both changed, TYPE_UNIT is
        // returned and the crank change is not reported.
        if (unit != vo.unit) {
            return SettingConfig.TYPE_UNIT;
        } else if (bikePerimeter != vo.bikePerimeter) {
            return SettingConfig.TYPE_BIKE_PERIMETER;
        } else if (bikeCrank != vo.bikeCrank) {
            return SettingConfig.TYPE_BIKE_CRANK;
        }
        return 0;
    }

    /**
     * Which body value differs: SettingConfig.PHSICAL_TYPE_HEIGHT, _WEIGHT or _STRIDE, or 0.
     */
    public int getDifference(ParameterVO vo) {
        // The same first-match order applies: if height and stride both differ, only
        // PHSICAL_TYPE_HEIGHT is returned, and no other page 1 field is looked at here.
        if (height != vo.height) {
            return SettingConfig.PHSICAL_TYPE_HEIGHT;
        } else if (weight != vo.weight) {
            return SettingConfig.PHSICAL_TYPE_WEIGHT;
        } else if (stride != vo.stride) {
            return SettingConfig.PHSICAL_TYPE_STRIDE;
        }
        // 0 means height, weight and stride all match, even when age, gender or the targets
        // differ.
        return 0;
    }
}
