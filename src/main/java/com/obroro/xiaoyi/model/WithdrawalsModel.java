/*
 * Declares no members of its own; all it carries comes from BaseDTOModel.
 */
package com.obroro.xiaoyi.model;

public class WithdrawalsModel extends BaseDTOModel {
}
