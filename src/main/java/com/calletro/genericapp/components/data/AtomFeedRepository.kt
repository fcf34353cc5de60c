/*
 * Wraps a feed request for url in an Observable; each subscription starts a new request, answered
 * through FeedCallback.
 */
package com.calletro.genericapp.components.data

import com.calletro.atom.model.APAtomFeed
import com.calletro.jspipes.JSManager
import io.reactivex.Observable

class AtomFeedRepository(internal var url:String) {

    fun fetchData() = Observable.create<APAtomFeed> { emitter ->
        JSManager.getInstance().get(url, FeedCallback(emitter))
    }


}
