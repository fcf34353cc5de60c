/*
 * Exposes RnExtraPropsMapper as an RxJava Function, so a feed stream can be turned into
 * extra-props JSON with map.
 */
package com.calletro.genericapp.components.presenter

import com.calletro.atom.model.APAtomFeed
import com.calletro.genericapp.components.mappers.RnExtraPropsMapper
import io.reactivex.functions.Function

internal object ExtraPropsFunction : Function<APAtomFeed, String?> {
    @Throws(Exception::class)
    override fun apply(atomFeed: APAtomFeed): String? {
        return RnExtraPropsMapper.map(atomFeed)
    }
}
