package com.vs98.tsapp.db;

/**
 * Description:mapping json 解析成 uid
 */
public class MappUID extends DevItem {

    private int msg;

}
