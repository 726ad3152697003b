/*
 * Dialog setting a temperature alarm from two pickers: whole degrees from 32 to 42 and a single
 * decimal digit from 0 to 9. initPicker fills both from the stored value. savePicker joins the two
 * selected labels into a decimal, stores it through HrmConfig, and pushes parameter page 3 to the
 * device while BLE is connected. getTemValue and setTemValue are protected, so a subclass can
 * point the same pickers at another value.
 */
package com.jaltatec.blesports.hband.setting.device;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.utils.NumberUtil;

public class SetTemAlarmFragment extends SetBaseFragment {
    @BindView(R.id.number_picker_sbp)
    NumberPickerView pickerNum;

    @BindView(R.id.number_picker_dbp)
    NumberPickerView pickerDigit;

    /**
     * With STEP 1, the whole-degree picker shows 11 labels, 32 through 42.
     */
    private static final int MIN_NUM=32, MAX_NUM=42, STEP=1;
    private static final int MIN_DIGIT=0, MAX_DIGIT=9;


    public SetTemAlarmFragment(){}

    public SetTemAlarmFragment(int requestCode, SetBaseFragment.Listener listener){
        super(requestCode, listener);
    }

    @Override
    protected void initPicker(){
        float value=getTemValue();
        int temDigit=NumberUtil.getBitDigit1(value);
        // (int) truncates the stored value: 37.5 selects "37".
        initPicker(pickerNum, MAX_NUM, MIN_NUM, (int)value);
        initPicker(pickerDigit, MAX_DIGIT, MIN_DIGIT, temDigit);
    }

    protected float getTemValue() {
        return HrmConfig.getTempAlarmValue();
    }

    private void initPicker(NumberPickerView picker, int maxValue, int minValue, int value){
        String strValue = ""+value;
        // Slot count is (max - min) / STEP + 1, e.g. (42 - 32) / 1 + 1 = 11.
        String[] strArray = new String[(maxValue - minValue)/STEP+1];
        int selectIndex = 0;
        // minValue is advanced as the loop counter. A value with no matching label leaves
        // selectIndex at 0, so 45 would show as 32.
        for(int i=0; minValue<=maxValue; ++i, minValue+=STEP){
            strArray[i] = ""+minValue;
            if(strArray[i].equals(strValue)){
                selectIndex = i;
            }
        }
        picker.refreshByNewDisplayedValues(strArray);
        picker.setValue(selectIndex);
    }

    @Override
    protected boolean savePicker() {
        String strNum = pickerNum.getContentByCurrValue();
        String strDigit = pickerDigit.getContentByCurrValue();
        setTemValue(strNum, strDigit);
        if(BleSportsApplication.getInstance().isBleConnected()){
            BlePedoOperation.getInstance().saveParameterPage3ToDevice();
        }
        return true;
    }

    protected void setTemValue(String strNum, String strDigit) {
        // Example: "37", "." and "5" make "37.5", stored as 37.5f.
        HrmConfig.setTempAlarmValue(Float.parseFloat(strNum+"."+strDigit));
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_tem;
    }

}
