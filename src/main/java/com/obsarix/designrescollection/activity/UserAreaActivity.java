/*
 * Lets the user choose a province and city and binds the city to their account. getArea("0") loads
 * the provinces into the first spinner; each province selection stores provinceId, gives the city
 * spinner a fresh adapter and requests that province's cities, and a city selection stores cityId.
 * The register button sends cityId through bandArea, which saves the returned user, opens
 * SelectBankActivity and closes this screen.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.AreaAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.AreaListRsp;
import com.obsarix.designrescollection.entity.Response.LoginRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_user_area_edit)
public class UserAreaActivity extends CommonActivity {

    @ViewInject(R.id.province_spinner)
    private Spinner province_spinner;
    @ViewInject(R.id.city_spinner)
    private Spinner city_spinner;

    /**
     * Set by the province spinner; getArea compares city responses against it so only the current
     * province's cities are shown.
     */
    private String provinceId;
    /**
     * Set only by a city selection; this is the area bandArea sends.
     */
    private String cityId;

    private AreaAdapter province_adapter;
    private AreaAdapter city_adapter;

    private List<AreaListRsp.Area> provinceList;
    private List<AreaListRsp.Area> cityList;

    @ViewInject(R.id.btn_regist)
    private Button btn_regist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs until the provinces have come, so returning to this screen keeps the chosen area.
        if (provinceList == null) {
            initData();
        }
    }

    private void initData() {
        // "0" is the id the code uses to request the province list; getArea checks for it when the
        // response arrives.
        getArea("0");
        // Adapters and listeners are set up right after the request starts; the response fills
        // province_adapter.
        loadSpinner();
    }

    private void initView() {
        initBackTitle("完善个人信息-绑定区域");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_regist})
    private void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.btn_regist://绑定区域
                bandArea();
                break;
        }
    }

    //开始加载省份或者城市信息
    private void loadSpinner() {
        province_adapter = new AreaAdapter(this);
        province_spinner.setAdapter(province_adapter);
        city_spinner = (Spinner) findViewById(R.id.city_spinner);

        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // While provinceList is still null, provinceId keeps its previous value.
                if (provinceList != null) {
                    provinceId = provinceList.get(arg2).getArea_id();
                }

                // Each province change gives the city spinner a new, empty adapter until that
                // province's cities arrive.
                select(city_spinner);

                // Set again on each province change; it indexes cityList, which is the list given
                // to the current city adapter.
                city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        cityId = cityList.get(arg2).getArea_id();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void select(Spinner spin) {
        // The request starts before the new adapter is made; the response later fills whichever
        // city_adapter is current then.
        getArea(provinceId);
        city_adapter = new AreaAdapter(this);
        spin.setAdapter(city_adapter);
    }

    /**********************网络请求 *******************/
    private void getArea(final String areaId) {
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();
        Observable<AreaListRsp> observable = HttpRequest.getApiService().getAreaList(userId, userToken, areaId);
        ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<AreaListRsp>(this) {
            @Override
            public void onNext(AreaListRsp areaListRsp) {
                super.onNext(areaListRsp);
                // Result 0 is treated as failure and shown through onError's toast.
                if (areaListRsp.getResult() == 0) {
                    onError(new Throwable(areaListRsp.getErr_msg()));
                } else {
                    // areaId is captured per request, so each response updates the list it was
                    // asked for; the cities of a province no longer chosen are dropped.
                    if ("0".equals(areaId)) {
                        provinceList = areaListRsp.getArea_list();
                        province_adapter.setAreaList(provinceList);
                    } else if (TextUtils.equals(areaId, provinceId)) {
                        cityList = areaListRsp.getArea_list();
                        city_adapter.setAreaList(cityList);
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
     * Uses the token stored on the current user, not UserInfoKeeper.getToken as getArea does.
     */
    private void bandArea() {
        showProgressDialog();
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String user_token = UserInfoKeeper.getCurrentUser().getUser_token();
        Observable<LoginRsp> loginRspObs = HttpRequest.getApiService().bindArea(userId, cityId, user_token);
        ObservableDecorator.decorate(loginRspObs).subscribe(new SimpleSubscriber<LoginRsp>(this) {
            @Override
            public void onNext(LoginRsp loginRsp) {
                super.onNext(loginRsp);
                dismissProgressDialog();
                if (loginRsp.getResult() == 0) {
                    onError(new Throwable(loginRsp.getErr_msg()));
                } else {
                    showToast("绑定地区成功");
                    // Saved before SelectBankActivity starts, so that screen reads the updated
                    // user.
                    UserInfoKeeper.setCurrentUser(loginRsp.getUser_info());
                    intent2Activity(SelectBankActivity.class);
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
                showToast("绑定地区失败");
            }
        });
    }

}
