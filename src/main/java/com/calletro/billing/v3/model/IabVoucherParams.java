package com.calletro.billing.v3.model;

import java.io.Serializable;

/**
 * The voucher parameters sent as a purchase's developer payload (JSON): the voucher domain, its
 * type and the time stamp.
 */
public class IabVoucherParams implements Serializable {

    private String voucher_domain_id;
    private String voucher_domain_type;
    private String timestamp;

    public String getVoucherDomainId() {
        return voucher_domain_id;
    }

    public String getVoucherDomainType() {
        return voucher_domain_type;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
