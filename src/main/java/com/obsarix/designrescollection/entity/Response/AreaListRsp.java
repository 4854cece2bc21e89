package com.obsarix.designrescollection.entity.Response;

import com.obsarix.designrescollection.base.BaseEntity;

import java.util.List;

/**
 * 地区列表返回包: the provinces for area id "0", otherwise the cities of that province.
 */
public class AreaListRsp extends BaseEntity {

    private List<Area> area_list;

    public List<Area> getArea_list() {
        return area_list;
    }

    public static class Area {
        private String area_id;
        private String area_name;

        public String getArea_id() {
            return area_id;
        }

        public String getArea_name() {
            return area_name;
        }
    }
}
