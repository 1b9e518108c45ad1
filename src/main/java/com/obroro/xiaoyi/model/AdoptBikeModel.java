/*
 * Adds no fields; carries only BaseDTOModel's code and codeMsg.
 */
package com.obroro.xiaoyi.model;

public class AdoptBikeModel extends BaseDTOModel {
}
