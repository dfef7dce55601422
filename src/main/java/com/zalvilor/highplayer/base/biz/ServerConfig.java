/*
 * Shared base for the request classes in this package. It maps the environment code from AppInfo
 * to the server address, API version and logging endpoints, and gives every subclass one
 * checkResponse hook to run on parsed bodies. Subclasses call getBaseUrl when building each
 * RetrofitClient.
 */
package com.zalvilor.highplayer.base.biz;

import com.zalvilor.highplayer.base.bean.BaseBean;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.settings.update.bean.UpdateResponseBean;

public abstract class ServerConfig {

    private static final String TAG = ServerConfig.class.getSimpleName();

    /**
     * Environment codes 0 and 1 map to one base URL; 2, 3 and any other value map to a second one.
     */
    public String getBaseUrl() {
        String baseUrl = "";
        switch (AppInfo.getEnvironment()){
            case 0:
                baseUrl ="http://video-test.example/";
                break;
            case 1:
                baseUrl ="http://video-test.example/";
                break;
            case 2:
            case 3:
                baseUrl = "http://video.example/";
                break;
            default:
                baseUrl = "http://video.example/";
        }
        return baseUrl;
    }

    /**
     * Codes 0 and 1 keep the default of 11; 2, 3 and any other value give 7.
     */
    public static int getApiVersion(){
        int version=11;//默认11
        switch (AppInfo.getEnvironment()){
            case 0:
            case 1:
                break;
            case 2:
            case 3:
                version = 7;//正式
                break;
            default:
                version = 7;//正式
        }
        return version;
    }

    /**
     * The switch has only a default branch, so every environment gets the same feedback URL.
     */
    public String getFeedbackUrl(){
        String url;
        switch (AppInfo.getEnvironment()){
            default:
                url = "http://feedback.example/api/";
        }
        return url;
    }

    /**
     * The body comes back as it was given in every branch, and nothing here throws. A code other
     * than "0" on a BaseBean leads to no action, and any other type, such as a raw ResponseBody,
     * passes straight through.
     */
    public <T> T checkResponse(T responseBean) throws TaskException {
        if (responseBean instanceof BaseBean) {
            BaseBean baseBean = (BaseBean) responseBean;
            // 非成功返回码不做处理
            if (!"0".equals(baseBean.code)) {
             if(responseBean instanceof UpdateResponseBean){
             }
            }
        }
        return responseBean;
    }

    /**
     * Codes 0 and 1 share one upload URL, code 2 has its own, and 3 and any other value share a
     * third.
     */
    public String getBuriedPointUrl() {
        String url = null;
        switch (AppInfo.getEnvironment()){
            case 0:
                url = "http://feedback.example/api/buriedPointUpload";
                break;
            case 1:
                url = "http://feedback.example/api/buriedPointUpload";
                break;
            case 2:
                url = "https://log-cn.example/api/cgs/log";
                break;
            case 3:
                url = "https://log-eu.example/api/cgs/log";
                break;
            default:
                url = "https://log-eu.example/api/cgs/log";
        }
        return url;
    }
}
