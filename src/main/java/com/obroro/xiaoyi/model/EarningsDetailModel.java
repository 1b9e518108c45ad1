/*
 * No fields of its own; only code and codeMsg are inherited.
 */
package com.obroro.xiaoyi.model;

public class EarningsDetailModel extends BaseDTOModel {
}
