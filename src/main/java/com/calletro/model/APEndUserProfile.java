package com.calletro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The end user (this device's user) as the content server knows them, with their vouchers.
 */
public class APEndUserProfile extends APModel {

    protected List<APVoucher> vouchers;

    /**
     * Never null; a profile without vouchers gives an empty list.
     */
    public List<APVoucher> getVouchers() {
        return vouchers != null ? vouchers : new ArrayList<APVoucher>();
    }
}
