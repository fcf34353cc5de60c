/*
 * Loads the root Siren entity for the current account from the achievement server. It also
 * supplies the account and device parameters, and the matching required-field list, that the other
 * request classes reuse. execute builds the URI from the server prefix and the cross-domain
 * account id and sends a base call through SirenUtil. The JSON reply is parsed with Gson into an
 * Entity and handed to the caller's listener, while a null reply is reported to handleException
 * instead.
 */
package com.calletro.achievement.request;

import com.calletro.achievement.util.AchievementServerUtil;
import com.calletro.identityservice.AISUtil;
import com.calletro.siren.components.Entity;
import com.calletro.siren.components.Field;
import com.calletro.siren.components.RequestMetaData;
import com.calletro.siren.util.SirenUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementRequest {
    public static final String TAG = AchievementRequest.class.getSimpleName();

    public static void execute(final AsyncTaskListener<Entity> callback) {
        // The account id is used twice: here in the path, and through addBaseParams as the
        // account_id parameter.
        final String uri = AchievementServerUtil.getServerPrefix() + "/accounts/" + AppData.getCrossDomainAccountId();

        RequestMetaData metaData = new RequestMetaData(RequestMetaData.RequestMetaDataType.BASE, null);


        HashMap<String, Object> params = new HashMap<>();
        addBaseParams(params);

        // SirenUtil's string listener is adapted to the caller's Entity listener, so the caller
        // never sees the raw JSON.
        SirenUtil.baseCall(uri, metaData, params, getMandatoryFields(), new AsyncTaskListener<String>() {
            @Override
            public void handleException(Exception e) {
                callback.handleException(e);
            }

            @Override
            public void onTaskComplete(final String result) {
                handleResponse(result);
            }

            @Override
            public void onTaskStart() {

            }

            public void handleResponse(String result) {
                APLogger.debug(TAG, "Achievement base resource loaded with result: " + result);
                // A null body is sent to handleException rather than parsed, so the caller gets
                // either onTaskComplete or handleException from this branch.
                if (result != null) {
                    Entity entity = new Gson().fromJson(result, Entity.class);
                    callback.onTaskComplete(entity);
                } else {
                    callback.handleException(new Exception("result returned null"));
                }

            }
        });
    }

    /**
     * Puts account_id and device_id into the given map and replaces any earlier values under those
     * two keys; callers add their own keys around this call.
     */
    public static void addBaseParams(Map<String, Object> params) {
        params.put("account_id", AppData.getCrossDomainAccountId());
        params.put("device_id", AISUtil.getUUID());
    }

    /**
     * Builds a new mutable list on every call, so callers such as ChallengeRequest can append
     * fields without affecting one another. The two names match the keys written by addBaseParams.
     */
    public static List<Field> getMandatoryFields() {
        List<Field> mandatoryFields = new ArrayList<>();
        Field accountId = new Field();
        accountId.setName("account_id");
        Field deviceId = new Field();
        deviceId.setName("device_id");

        mandatoryFields.add(accountId);
        mandatoryFields.add(deviceId);
        return mandatoryFields;
    }

}
