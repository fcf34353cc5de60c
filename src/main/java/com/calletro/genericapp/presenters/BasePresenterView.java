package com.calletro.genericapp.presenters;

/**
 * A view that a presenter drives. Each presenter's view interface adds what it needs.
 */
public interface BasePresenterView {

    /**
     * Shows an error to the user.
     */
    void showErrorMessage(String errorMessage);
}
