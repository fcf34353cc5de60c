/*
 * STANDINGS and FIXTURES map to their lower-cased enum names, so FIXTURES gives "fixtures"; every
 * other component type gives null.
 */
package com.calletro.genericapp.components.mappers

import com.calletro.genericapp.components.model.ComponentMetaData

object PluginIdMapper {
    fun map(componentType: ComponentMetaData.ComponentType): String? {
        return when (componentType) {
            ComponentMetaData.ComponentType.STANDINGS, ComponentMetaData.ComponentType.FIXTURES -> componentType.name.toLowerCase()
            else -> null
        }
    }

}
