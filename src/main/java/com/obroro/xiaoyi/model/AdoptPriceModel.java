/*
 * Empty subclass; only the inherited code and codeMsg are carried.
 */
package com.obroro.xiaoyi.model;

public class AdoptPriceModel extends BaseDTOModel {
}
