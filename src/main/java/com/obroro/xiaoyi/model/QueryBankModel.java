/*
 * Declares no members of its own; everything it carries comes from BaseDTOModel.
 */
package com.obroro.xiaoyi.model;

public class QueryBankModel extends BaseDTOModel {
}
