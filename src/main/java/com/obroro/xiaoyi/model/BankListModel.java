/*
 * Holds nothing beyond the inherited code and codeMsg.
 */
package com.obroro.xiaoyi.model;

public class BankListModel extends BaseDTOModel {
}
