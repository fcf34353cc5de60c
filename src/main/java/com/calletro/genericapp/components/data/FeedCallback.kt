/*
 * Adapts the JS manager callback to an RxJava emitter: a result is cast to APAtomFeed and emitted,
 * and an error becomes an APConnectionException carrying its code.
 */
package com.calletro.genericapp.components.data

import com.calletro.atom.model.APAtomError
import com.calletro.atom.model.APAtomFeed
import com.calletro.jspipes.JSManager
import com.calletro.util.exception.APException
import io.reactivex.ObservableEmitter

internal class FeedCallback(private val emitter: ObservableEmitter<APAtomFeed>) : JSManager.JSManagerCallback {
    override fun onResult(response: Any) {
        emitter.onNext(response as APAtomFeed)
    }

    override fun onError(error: APAtomError) {
        emitter.onError(APException.APConnectionException(error.code))
    }
}
