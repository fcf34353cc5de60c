/*
 * Serializes a feed's entries with Gson as the value of data_source_model in a JSON object; null
 * or empty entries give null.
 */
package com.calletro.genericapp.components.mappers

import com.calletro.atom.model.APAtomFeed
import com.google.gson.Gson

object RnExtraPropsMapper {
    fun map(atomFeed: APAtomFeed): String? {
        if (!atomFeed.entries.isNullOrEmpty()) {
            val gson = Gson()
            val json = gson.toJson(atomFeed.entries.toList())

            return """{"data_source_model":$json}"""
        }

        return null
    }
}
