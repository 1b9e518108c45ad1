/*
 * No fields of its own beyond the inherited code and codeMsg.
 */
package com.obroro.xiaoyi.model;

public class AdoptListModel extends BaseDTOModel {
}
