package com.calletro.util.AnalyticsStorage;

import android.content.Context;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.bridge.BridgeCommands;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.util.javascript.JSInterface;

/**
 * Injects the app's single AnalyticsStorage into the objects that send analytics.
 */
public interface AnalyticsStorageComponent {

    void inject(APAccountLoader accountLoader);

    void inject(AnalyticsAgentUtil analyticsAgentUtil);

    void inject(BaseAnalyticsAgent analyticsAgent);

    void inject(BridgeCommands bridgeCommands);

    void inject(JSInterface jsInterface);

    /**
     * builder().context(...) must be called before build().
     */
    interface Builder {
        AnalyticsStorageComponent build();

        Builder context(Context context);
    }
}
