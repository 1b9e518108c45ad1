/*
 * Shared base of the reply types: public code and codeMsg strings, Java-serializable.
 */
package com.obroro.xiaoyi.model;

import java.io.Serializable;

public class BaseDTOModel implements Serializable {
    public String code;
    public String codeMsg;

    public String getCode() {
        return code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }
}
