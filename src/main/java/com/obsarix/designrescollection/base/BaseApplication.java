package com.obsarix.designrescollection.base;

import android.app.Application;

import com.obsarix.designrescollection.entity.CourseInfo;
import com.tencent.tauth.Tencent;

import org.xutils.x;

import java.util.List;

/**
 * The application: sets up xUtils and the QQ connection, and keeps the course price list that
 * the pay screens loaded.
 */
public class BaseApplication extends Application {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static BaseApplication instance;

    public Tencent mTencent;

    private List<CourseInfo> courseInfos;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        mTencent = Tencent.createInstance(QQ_APP_ID, this);
    }

    public void setCourseInfos(List<CourseInfo> courseInfos) {
        this.courseInfos = courseInfos;
    }
}
