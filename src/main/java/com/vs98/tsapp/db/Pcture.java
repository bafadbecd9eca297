package com.vs98.tsapp.db;

/**
 * Description:实例化数据库中的模型
 */
public class Pcture {

    public int id;
    public String FilePath;
    public int date;//天数 (time / 1000 / 24 / 3600)
    public int type;//0 图片 1视频  -1 未定义
    public Long time;


}
