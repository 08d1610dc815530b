/*
 * Request verb; buildBody only builds a JSON body for POST, while GET sends no body.
 */
package com.obvovo.http;

public enum HttpMethod {


    /**
     * get请求
     */
    GET,
    /**
     * post请求
     */
    POST;


}
