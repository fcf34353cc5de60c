/*
 * TV intro screen. On creation it parses the "builderScreensArray" app property as JSON into a
 * list of TvZappScreen, registers that list with TvScreensManager and logs "Launch App". Launching
 * the main screen starts TvMainActivity and finishes this activity, so Back does not return here.
 */
package com.calletro.genericapp.androidTv;

import android.content.Intent;
import android.os.Bundle;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.util.AppData;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TvGenericIntroActivity extends GenericIntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<TvZappScreen> zappScreensLis = getLocalZappScreensList();
        // Screens are registered here so that MainFragment's page factory can later find each one
        // by its ID.
        TvScreensManager.getInstance().initScreens(zappScreensLis);
        AnalyticsAgentUtil.logEvent("Launch App", null);

    }

    private List<TvZappScreen> getLocalZappScreensList() {
        String dataStr = AppData.getProperty("builderScreensArray");
        // The anonymous TypeToken subclass keeps the generic element type, which plain List.class
        // would lose, so the JSON is read as TvZappScreen objects.
        Type listType = new TypeToken<List<TvZappScreen>>() {}.getType();
        List<TvZappScreen> list = (List<TvZappScreen>) SerializationUtils.fromJson(dataStr, listType);
        return list;
    }

    @Override
    public void launchMainActivity() {
        startActivity(new Intent(TvGenericIntroActivity.this, TvMainActivity.class));
        TvGenericIntroActivity.this.finish();
    }


}
