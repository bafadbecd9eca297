/*
 * Plain record holding device, content and time strings, all set once by the constructor.
 */
package com.vs98.tsapp.bean;

public class TestBean {
    public String dev;
    public String content;
    public String time;

    public TestBean(String dev, String content, String time){
        this.dev = dev;
        this.content = content;
        this.time = time;
    }
}
