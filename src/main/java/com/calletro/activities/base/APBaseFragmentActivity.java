package com.calletro.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calletro.activities.base.behaviours.APBaseActivityBehaviour;
import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.storefront.calledviewhandlers.StoreFrontNoResultHandler;
import com.calletro.storefront.calledviewhandlers.StoreFrontViewHandlerI;

/**
 * Base of the app's fragment screens. It holds the handler that the store front reports to and
 * remembers whether the parent lock was passed here.
 */
public abstract class APBaseFragmentActivity extends AppCompatActivity implements APBaseActivityStoreFrontI {

    /**
     * Opens the store front and gets its result; until another one is set, a handler that opens
     * the store front and leaves every result to the activity.
     */
    protected StoreFrontViewHandlerI storeFrontHandler;

    private boolean parentLockPassed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeFrontHandler = new StoreFrontNoResultHandler(this);
    }

    @Override
    public void onUpdateStoreFrontViewHandler(StoreFrontViewHandlerI handler) {
        storeFrontHandler = handler;
    }

    @Override
    public boolean getParentLockPassed() {
        return parentLockPassed;
    }

    @Override
    public void onParentLockPassed() {
        parentLockPassed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        APBaseActivityBehaviour.onActivityResult(this, requestCode, resultCode, data);
    }
}
