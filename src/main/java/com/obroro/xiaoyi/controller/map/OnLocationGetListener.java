/*
 * Callback pair through which LocationTask delivers location results as PositionEntity objects.
 */
package com.obroro.xiaoyi.controller.map;

import com.obroro.xiaoyi.model.PositionEntity;

public interface OnLocationGetListener {
    void onLocationGet(PositionEntity positionEntity);
    void onRegecodeGet(PositionEntity regecode);
}
