package com.callevex.uframe.web.module.util;

import cn.hutool.core.lang.Validator;

/**
 * 框架工具类
 */
public class FrameUtil {

    /**
     * Tells a stored document id from a path or URL: true for a UUID with or without hyphens
     * (e.g. "0f8fad5b-d9cb-469f-a165-70867728950e"), false for anything else, null included.
     */
    public static boolean isUUID(String value) {
        return Validator.isUUID(value);
    }
}
