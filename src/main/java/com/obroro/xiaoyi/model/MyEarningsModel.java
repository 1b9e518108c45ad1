/*
 * No fields of its own; only the inherited code and codeMsg.
 */
package com.obroro.xiaoyi.model;

public class MyEarningsModel extends BaseDTOModel {
}
