/*
 * Builds every service and image address from the one HOST constant, so changing it moves all of
 * them. Each method returns a new string, and the instances keep no state.
 */
package com.ixrara.coalsecond.webservice;

/**
 * webservice地址：考试服务、广告服务和广告图片都在本机的服务上
 */
public class Webs {
    private static final String HOST = "http://127.0.0.1:18086/";

    public String Namespace() {
        return "http://tempuri.org/";
    }

    /**
     * 考试服务
     */
    public String WEB_SERVICE_URL() {
        return HOST + "ExamService.asmx";
    }

    /**
     * 广告服务：GetAD、GetAppImg、StatisticDownLoad
     */
    public String GetADURL() {
        return HOST + "ADService.asmx";
    }

    /**
     * 广告图片地址，后接图片文件名
     */
    public String GetADIMGURL() {
        return HOST + "ADImg/";
    }

    /**
     * 各页面按方法名分派返回结果，所以原样返回方法名
     */
    public String METHOD_GET(String name) {
        return name;
    }
}
