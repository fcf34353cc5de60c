package com.calletro.util.facebook.listeners;

import com.calletro.util.facebook.model.FBModel;

/**
 * Result of a Facebook share or action: the published object, an error, or a cancel by the user.
 */
public interface FBActionListener {

    void onSuccess(FBModel fbModel);

    void onError(Exception e);

    void onCancel();
}
