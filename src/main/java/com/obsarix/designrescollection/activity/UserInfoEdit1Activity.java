/*
 * Lets the signed-in user complete a profile with a name, ID number, detailed address and a
 * province and city picked from two server-fed spinners. On first start it fills the text fields
 * from the kept PersonInfoRsp, requests the provinces with area id "0" and wires the province
 * spinner. Choosing a province requests that province's cities and gives the city spinner a new
 * adapter. Each area reply goes through setSpinnerPosition, which preselects the saved province or
 * city by name. The submit button checks the fields in order, verifies the ID number with IDCard
 * and posts the profile, closing the screen on success.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.AreaAdapter;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.AreaListRsp;
import com.obsarix.designrescollection.entity.Response.PersonInfoRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.IDCard;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

/**
 * 完善个人信息
 */

@ContentView(R.layout.activity_user_info_edit1)
public class UserInfoEdit1Activity extends CommonActivity {

    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(R.id.et_userID)
    private EditText et_userID;
    @ViewInject(R.id.btn_regist)
    private Button btn_regist;
    @ViewInject(R.id.province_spinner)
    private Spinner province_spinner;
    @ViewInject(R.id.city_spinner)
    private Spinner city_spinner;

    // 省级列表
    private List<AreaListRsp.Area> provinceList;
    // 市级列表
    private List<AreaListRsp.Area> cityList;

    /**
     * province_adapter is created once in loadSpinner, while city_adapter is replaced on every
     * province selection, so a city reply fills whichever adapter is current when it arrives.
     */
    private AreaAdapter province_adapter;
    private AreaAdapter city_adapter;

    private String provinceName, cityName;
    /**
     * Set by the spinner listeners and read when submitting; provinceId also decides in getArea
     * whether a city reply still applies.
     */
    private String provinceId, cityId;

    @ViewInject(R.id.et_userAddress)
    private EditText et_userAddress;
    /**
     * The saved area is split on "-": [0] is the province name and [1] the city name (empty for
     * "省名-"). It is used only to preselect the spinners, and it stays null when no saved area
     * contains "-".
     */
    String[] privinceArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs until the provinces have come, so returning to the screen keeps what was typed and
        // chosen.
        if (provinceList == null) {
            initData();
        }
    }

    /**
     * The province request goes out before loadSpinner runs, and its reply handler uses
     * province_adapter, which loadSpinner creates right after the request is sent.
     */
    private void initData() {
        PersonInfoRsp personInfo = UserInfoKeeper.getPersonInfo();
        if(personInfo != null) {
            et_username.setText(personInfo.getUser_nick());
            et_userAddress.setText(personInfo.getUser_address());
            et_userID.setText(personInfo.getUser_code());
            // 地区格式：省名-市名
            String area = personInfo.getUser_area();
            if (!TextUtils.isEmpty(area) && area.contains("-")) {
                // The limit of -1 keeps the trailing empty string, so "A-" still gives two
                // elements and reading index 1 in setSpinnerPosition cannot go out of bounds.
                privinceArray = area.split("-", -1);
            }
        }

        getArea("0");
        loadSpinner();
    }

    private void initView() {
        initBackTitle("完善个人信息");
    }

    @Event(value = {R.id.btn_regist}, type = View.OnClickListener.class)
    private void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.btn_regist:
                setPersonInfo();
                break;
        }
    }

    /**
     * The spinner reports a selection whenever the chosen item changes, including the setSelection
     * call in setSpinnerPosition, so preselecting the saved province also loads that province's
     * cities.
     */
    private void loadSpinner() {

        province_adapter = new AreaAdapter(this);

        province_spinner.setAdapter(province_adapter);
        city_spinner = (Spinner) findViewById(R.id.city_spinner);

        province_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // 获取当前选择的省份
                        if (provinceList != null) {
                            // provinceList is null until the first province reply, and in that
                            // case provinceId keeps its previous value.
                            provinceId = provinceList.get(position).getArea_id();
                            provinceName = provinceList.get(position).getArea_name();
                        }
                        select(city_spinner);
                        city_spinner
                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // 获取当前选择的市
                                        cityName = cityList.get(position).getArea_name();
                                        cityId = cityList.get(position).getArea_id();
                                    }

                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> parent) {
                                    }
                                });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Starts the city request for provinceId, then puts an empty adapter on the spinner so the
     * previous province's cities are not shown while the request runs.
     */
    private void select(Spinner spin) {
        getArea(provinceId);
        city_adapter = new AreaAdapter(this);
        spin.setAdapter(city_adapter);
    }

    /**
     * 获取省市地区信息
     * @param areaId 0获取省信息，其他值获取市信息
     */
    private void getArea(final String areaId) {
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();
        Observable<AreaListRsp> observable = HttpRequest.getApiService().getAreaList(userId, userToken, areaId);
        ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<AreaListRsp>(this) {
            @Override
            public void onNext(AreaListRsp areaListRsp) {
                super.onNext(areaListRsp);
                // A result of 0 is treated as a failure and sent to onError, which shows the area
                // failure toast.
                if (areaListRsp.getResult() == 0) {
                    onError(new Throwable(areaListRsp.getErr_msg()));
                } else {
                    if("0".equals(areaId)) {
                        provinceList = areaListRsp.getArea_list();
                        province_adapter.setAreaList(provinceList);
                        setSpinnerPosition(0, provinceList, province_spinner);
                    } else if (TextUtils.equals(areaId, provinceId)) {
                        // the cities of a province no longer chosen are dropped
                        cityList = areaListRsp.getArea_list();
                        city_adapter.setAreaList(cityList);
                        setSpinnerPosition(1, cityList, city_spinner);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                showToast("获取地区失败");
            }
        });
    }

    /**
     * Checks the name, then the address, then the ID number, and stops at the first failure with a
     * toast, so no request is sent. The name and ID are trimmed but the address is not, so an
     * address of only spaces passes. The request sends this.cityId, the id stored by the city
     * spinner listener.
     */
    private void setPersonInfo() {
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String user_token = UserInfoKeeper.getCurrentUser().getUser_token();
        String user_nick, cityId, user_address, user_code;
        user_nick = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(user_nick)) {
            showToast("姓名不能为空");
            return;
        } else {
            cityId = this.cityName;
        }
        user_address = et_userAddress.getText().toString();
        if (TextUtils.isEmpty(user_address)) {
            showToast("详细地址不能为空");
            return;
        }
        user_code = et_userID.getText().toString().trim();
        if (TextUtils.isEmpty(user_code)) {
            showToast("身份证号码不能为空");
            return;
        } else {
            IDCard card = new IDCard();
            if (!card.verify(user_code)) {
                showToast(card.get_codeError());
                return;
            }
        }

        showProgressDialog();
        Observable<BaseEntity> loginRspObs = HttpRequest.getApiService().setPersionInfo(userId, user_nick, this.cityId, user_address, user_code, user_token);

        ObservableDecorator.decorate(loginRspObs).subscribe(new SimpleSubscriber<BaseEntity>(this) {
            @Override
            public void onNext(BaseEntity loginRsp) {
                super.onNext(loginRsp);
                dismissProgressDialog();
                if (loginRsp.getResult() == 0) {
                    onError(new Throwable(loginRsp.getErr_msg()));
                } else {
                    showToast("完善个人信息成功");
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
                showToast("完善个人信息失败");
            }
        });
    }

    /**
     * 设置默认spinner位置
     *
     * @param index   0设置省份,1设置城市
     * @param areaList 地区列表
     */

    private void setSpinnerPosition(int index, List<AreaListRsp.Area> areaList,
                                    Spinner spinner) {
        if (areaList == null || areaList.size() == 0 || privinceArray == null || privinceArray.length == 0)
            return;

        String currentArea;

        if (index == 0) {
            currentArea = privinceArray[0];
        } else {
            currentArea = privinceArray[1];
        }

        int position = -1;

        for (int i = 0; i < areaList.size(); i++) {
            if (currentArea.equals(areaList.get(i).getArea_name())) {
                position = i;
                spinner.setSelection(position);
                return;
            }
        }

    }
}
