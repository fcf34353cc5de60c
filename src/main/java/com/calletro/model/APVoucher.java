package com.calletro.model;

import java.io.Serializable;

/**
 * A voucher the end user owns (a purchase or a subscription) and when it expires.
 */
public class APVoucher implements Serializable {

    protected String id;
    protected String voucher_type;
    protected String voucher_domain_type;
    protected String voucher_domain_id;
    protected String expires_at;

    /**
     * "permanent" for a voucher that never expires.
     */
    public String getVoucher_type() {
        return voucher_type;
    }

    public String getVoucher_domain_type() {
        return voucher_domain_type;
    }

    /**
     * The id of what the voucher is for: an item's id, or the product of an "App" subscription.
     */
    public String getVoucher_domain_id() {
        return voucher_domain_id;
    }

    /**
     * Server date text, or null.
     */
    public String getExpires_at() {
        return expires_at;
    }
}
