package com.obvovo.http;

/**
 * 正文的类型
 */
public enum BodyType {

    /**
     * json
     */
    JSON,
    /**
     * 图片
     */
    IMAGE,
    /**
     * 文件
     */
    FILE
}
