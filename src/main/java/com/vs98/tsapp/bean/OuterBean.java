/*
 * Groups a list of ImageBean entries under one date string, with a toString that prints both. The
 * list is stored as given, not copied.
 */
package com.vs98.tsapp.bean;

import java.util.List;

public class OuterBean {
    public List<ImageBean> imageBeanList;
    public String strDate;

    public OuterBean(String strDate , List<ImageBean> imageBeanList){
        this.imageBeanList = imageBeanList;
        this.strDate = strDate;
    }

    @Override
    public String toString() {
        return "OuterBean{" +
                "imageBeanList=" + imageBeanList +
                ", strDate='" + strDate + '\'' +
                '}';
    }
}
