/*
 * Serializes any object to a JSON string with Gson, picking the field naming rule from an integer
 * switch.
 */
package com.obsarix.designrescollection.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    /**
     * @param object 需要转化成json的对象
     * @param type   目前提供两种转换方法 type=1,代表根据Gson正常的命名规则进行转换
     *               type=2,代表根据Gson.FieldNamingPolicy特有的命名规则进行转换
     * @return String
     */
    public static String toJson(Object object, int type) {//将实体类转化为json格式的字符串返回
        // Any type other than 1 or 2 matches neither branch and returns this empty string.
        String result = "";
        Gson gson = null;
        if (type == 1) {
            gson = new Gson();
            result = gson.toJson(object);
        } else if (type == 2) {
            // Dashed naming lower-cases field names and splits camel case, so userName becomes
            // user-name.
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
            result = gson.toJson(object);
        }
        return result;
    }
}
