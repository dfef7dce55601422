package com.zalvilor.highplayer.localvideo.bean;

/**
 * Plain holder of six string values with no behaviour of its own.
 */
public class VideoRecord {

    public String valueOne;
    public String valueTwo;
    public String valueThree;
    public String valueFour;
    public String valueFive;
    public String valueSix;
}
