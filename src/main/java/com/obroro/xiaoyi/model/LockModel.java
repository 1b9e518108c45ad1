/*
 * Adds nothing to BaseDTOModel; only code and codeMsg are carried.
 */
package com.obroro.xiaoyi.model;

public class LockModel extends BaseDTOModel {
}
