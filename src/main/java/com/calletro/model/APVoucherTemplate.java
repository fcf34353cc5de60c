package com.calletro.model;

import java.io.Serializable;

/**
 * A product the account sells: its store product id and the voucher parameters sent with a
 * purchase.
 */
public class APVoucherTemplate implements Serializable {

    protected String id;
    protected String product_identifier;
    protected String market_product_identifier;
    protected String is_ars;
    protected boolean enabled;
    protected String voucher_params;

    public String getProduct_identifier() {
        return product_identifier;
    }

    public String getMarket_product_identifier() {
        return market_product_identifier;
    }

    /**
     * "true" for an auto renewable subscription.
     */
    public String getIs_ars() {
        return is_ars;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * JSON text of the voucher parameters (domain, timestamp, ...).
     */
    public String getVoucherParams() {
        return voucher_params;
    }
}
