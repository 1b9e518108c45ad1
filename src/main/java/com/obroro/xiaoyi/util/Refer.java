package com.obroro.xiaoyi.util;

/**
 * Holds one shared object (e.g. the screen's single Toast) that several users may replace.
 */
public class Refer<T> {

    public T obj;
}
