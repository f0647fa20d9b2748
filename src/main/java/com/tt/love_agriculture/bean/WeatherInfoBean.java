/*
 * Weather lookup result: success is a string flag, and result holds one WeatherInfo with the
 * current and daily readings, all as strings.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

public class WeatherInfoBean implements Serializable{

    public String success;
    public WeatherInfo result;

    /**
     * getData and setData read and write result, so the field named result and the accessor pair
     * named Data hold the same value.
     */
    public WeatherInfo getData(){
        return result;
    }

    public void setData(WeatherInfo data){
        this.result = data;
    }

    public static class WeatherInfo{

        public String citynm;
        public String days;
        public String week;
        public String weather_curr;
        public String temperature_curr;
        public String humidity;
        public String aqi;
        public String winp;
        public String temperature;
        public String weather_icon;
        public String weather_iconid;
        public String wind;
    }
}
