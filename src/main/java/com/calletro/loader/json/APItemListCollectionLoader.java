/*
 * Fetches several item lists in one request and returns them in the order the ids were requested.
 * The constructor fills the URL template, sends the comma-separated ids as a single ids parameter,
 * and keeps them split as a list. fromJson parses the body into a list of APItemListLoader,
 * handleLoadResult copies that list across, and getBean reorders it by id.
 */
package com.calletro.loader.json;

import com.calletro.model.APItemListCollection;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.ServerUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APItemListCollectionLoader extends  APLoader {

    public final static String ITEM_LIST_URI = "v{{api_version}}/accounts/{{account_id}}/broadcasters/{{broadcaster_id}}/item_lists.json";

    protected List<APItemListLoader> result_list;
    protected List<String> _channel_ids;

    public APItemListCollectionLoader(AsyncTaskListener asyncTaskListener, String ids, String account_id, String broacaster_id) {
        super(asyncTaskListener);

        // Placeholders are replaced as plain text: account "a1" and broadcaster "b2" give the host
        // base URL followed by v12/accounts/a1/broadcasters/b2/item_lists.json.
        queryUrl = ServerUtil.getHostBaseUrl() + getLoaderUrl();
        queryUrl = queryUrl.replace("{{api_version}}", "12");
        queryUrl = queryUrl.replace("{{account_id}}", account_id);
        queryUrl = queryUrl.replace("{{broadcaster_id}}", broacaster_id);

        Map<String,String> params = new HashMap<>(1);
        params.put("ids", ids);

        APLogger.debug(TAG, "Url " + queryUrl);
        queryUrl = super.prepareQueryURL(queryUrl, params);
        _channel_ids = StringUtil.parseToArrayList(ids, ",");
    }

    @Override
    protected APLoader fromJson(String result) {
        Type itemListLoadersCollectionType = new TypeToken<List<APItemListLoader>>(){}.getType();
        result_list = SerializationUtils.fromJson(result, itemListLoadersCollectionType);

        // Returns this loader itself, so handleLoadResult copies the list onto the same object.
        return this;
    }

    protected String getLoaderUrl() {
        return APItemListCollectionLoader.ITEM_LIST_URI;
    }

    /**
     * Reorders result_list in place to follow _channel_ids: requested ids missing from the
     * response are skipped, unrequested items are dropped, and when two items share an id only the
     * later one is kept. For example, requesting "3,1" with a response of [1,2,3] gives [3,1].
     */
    @Override
    public APItemListCollection getBean() {

        Map<String, APItemListLoader> tmp_set = new HashMap<String, APItemListLoader>();

        for (APItemListLoader itemListLoader : result_list) {
            tmp_set.put(itemListLoader.getBean().getId(), itemListLoader);
        }
        result_list.clear();

        for (String channel_id : _channel_ids) {
            APItemListLoader itemListLoader = tmp_set.get(channel_id);
            if (itemListLoader != null) {
                result_list.add(itemListLoader);
            }
        }

        APItemListCollection result = new APItemListCollection(result_list);
        return result;
    }

    @Override
    protected void handleLoadResult(APLoader result) {
        result_list = ((APItemListCollectionLoader) result).result_list;
    }
}
