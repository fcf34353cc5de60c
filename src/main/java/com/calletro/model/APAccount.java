package com.calletro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's account as the content server describes it: its broadcasters, channels, ad providers
 * and voucher templates, the push and crash log keys and what to show while preloading.
 */
public class APAccount extends APModel {

    protected String push_engine;
    protected String melrerel_sdk_key;
    protected String secret_key;
    protected String crash_log_system_id;
    protected String preload_url;
    protected APPreloadURLType preload_url_type;
    protected String preload_url_exposure_time;
    protected String web_preload_fallback;
    protected List<String> authentication_providers;
    protected List<APBroadcaster> broadcasters;
    protected List<APChannel> channels;
    protected List<APAdProvider> ad_providers;
    protected List<APVoucherTemplate> voucher_templates;

    public String getPush_engine() {
        return push_engine;
    }

    public String getMelrerel_sdk_key() {
        return melrerel_sdk_key;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public String getCrash_log_system_id() {
        return crash_log_system_id;
    }

    public String getPreload_url() {
        return preload_url;
    }

    public APPreloadURLType getPreload_url_type() {
        return preload_url_type;
    }

    /**
     * Seconds, as text.
     */
    public String getPreload_url_exposure_time() {
        return preload_url_exposure_time;
    }

    public String getWeb_preload_fallback() {
        return web_preload_fallback;
    }

    /**
     * The ids of the authentication providers the account uses; never null.
     */
    public List<String> getAuthenticationProviders() {
        return authentication_providers != null ? authentication_providers : new ArrayList<String>();
    }

    public List<APBroadcaster> getBroadcasters() {
        return broadcasters;
    }

    public List<APChannel> getChannels() {
        return channels;
    }

    /**
     * The channel with this id, or null.
     */
    public APChannel getChannel(String channelId) {
        if (channels != null && channelId != null) {
            for (APChannel channel : channels) {
                if (channelId.equals(channel.getId())) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * Never null; an account without ad providers gives an empty list.
     */
    public List<APAdProvider> getAdProviders() {
        return ad_providers != null ? ad_providers : new ArrayList<APAdProvider>();
    }

    /**
     * The enabled voucher templates that are subscriptions (auto renewable).
     */
    public List<APVoucherTemplate> getEnabledSubscriptionVoucherTemplates() {
        List<APVoucherTemplate> result = new ArrayList<>();
        if (voucher_templates != null) {
            for (APVoucherTemplate template : voucher_templates) {
                if (template.isEnabled() && "true".equals(template.getIs_ars())) {
                    result.add(template);
                }
            }
        }
        return result;
    }
}
