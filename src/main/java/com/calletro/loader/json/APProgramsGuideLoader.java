/*
 * Builds a programs URL under a channel or a show category and adds date, page and from parameters
 * as the chosen constructor asks. After parsing, the programs list read from the response is
 * wrapped in a guide object. getBean returns that guide, and handleLoadResult copies it into the
 * loader that made the request.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.APLogger;
import com.calletro.util.DateUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads programs: the guide of a channel (.../v12/accounts/{account}/channels/{channel}/programs.json),
 * optionally of one day, or a page of a show's programs from a start time
 * (.../v12/accounts/{account}/categories/{show}/programs.json). Answered as {"programs": [...]}.
 */
public class APProgramsGuideLoader extends APLoader {

    /**
     * super.fromJson fills this from the response's programs key; fromJson then reads it to build
     * the guide.
     */
    protected List<APProgram> programs;

    /**
     * Being transient, it is not part of the loader's serialized form; fromJson builds it from
     * programs.
     */
    protected transient APProgramsGuide programsGuide;

    public APProgramsGuideLoader() {}

    public APProgramsGuideLoader(AsyncTaskListener asyncTaskListener, String channelId, String accountId) {
        // Sends no query parameters.
        this(asyncTaskListener, channelId, accountId, null, false, new HashMap<String, String>());
    }

    /**
     * The programs of the channel on the day of date.
     */
    public APProgramsGuideLoader(AsyncTaskListener asyncTaskListener, String channelId, String accountId, Date date) {
        // A null date adds no parameter, which gives the same request as the plain channel
        // constructor.
        this(asyncTaskListener, channelId, accountId, null, false, dateParams(date));
    }

    /**
     * One page of programs from fromDate on; byShow tells that id is a show category, not a
     * channel.
     */
    public APProgramsGuideLoader(AsyncTaskListener asyncTaskListener, String id, String accountId, int page, Date fromDate, boolean byShow) {
        // The page goes in through pageParams and fromDate becomes the from parameter; for
        // example, page 2 of show S gives .../categories/S/programs.json with both the page and
        // from parameters.
        this(asyncTaskListener, id, accountId, fromDate, byShow, pageParams(page));
    }

    private APProgramsGuideLoader(AsyncTaskListener asyncTaskListener, String id, String accountId, Date fromDate, boolean byShow, Map<String, String> params) {
        super(asyncTaskListener);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12").appendPath("accounts").appendPath(accountId)
                .appendPath(byShow ? "categories" : "channels").appendPath(id)
                .appendPath("programs.json");

        queryUrl = builder.build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);

        // params is written to here, so each public constructor passes a fresh map from HashMap,
        // dateParams or pageParams.
        if (fromDate != null) {
            params.put("from", DateUtil.outgoingServerProgramDF.format(fromDate));
        }
        queryUrl = super.prepareQueryURL(queryUrl, params);
    }

    private static Map<String, String> dateParams(Date date) {
        Map<String, String> params = new HashMap<>();
        if (date != null) {
            params.put("date", DateUtil.outgoingServerProgramDF.format(date));
        }
        return params;
    }

    private static Map<String, String> pageParams(int page) {
        Map<String, String> params = new HashMap<>();
        // Puts the page number in as text, so 3 becomes "3".
        params.put(APCollectionLoader.PAGE, "" + page);
        return params;
    }

    @Override
    protected APLoader fromJson(String json) {
        APProgramsGuideLoader result = (APProgramsGuideLoader) super.fromJson(json);
        result.programsGuide = new APProgramsGuide(result.programs);
        return result;
    }

    @Override
    public APProgramsGuide getBean() {
        return programsGuide;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        this.programsGuide = (APProgramsGuide) loader.getBean();
    }
}
