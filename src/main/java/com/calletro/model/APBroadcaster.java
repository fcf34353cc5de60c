package com.calletro.model;

/**
 * A broadcaster of the account; the app shows the content of one broadcaster at a time.
 */
public class APBroadcaster extends APModel {
}
