package com.calletro.activities.base.interfaces;

import com.calletro.storefront.calledviewhandlers.StoreFrontViewHandlerI;

/**
 * Implemented by activities that open the store front: they keep the handler of its result and
 * tell whether the parent lock was passed.
 */
public interface APBaseActivityStoreFrontI {

    /**
     * Makes the handler the one that gets the store front's result.
     */
    void onUpdateStoreFrontViewHandler(StoreFrontViewHandlerI handler);

    /**
     * True once the parent lock flow has been passed in this activity.
     */
    boolean getParentLockPassed();

    /**
     * Told when the parent lock flow has been passed in this activity.
     */
    void onParentLockPassed();
}
