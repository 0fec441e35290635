/*
 * A lazily created singleton that performs the HTTP calls behind the TV screens. It posts viewed
 * time, fetches a schedule for a date and channel, and requests live stream data. URLs come from
 * the configuration captured once in the constructor. Each method returns the parsed result or
 * status to the caller.
 */
package com.lorretia.tv;

import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.LiveTvStreamData;
import com.lorretia.entities.TvSchedule;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;

import java.util.HashMap;

public class TVService {
    private static TVService sInstance;
    private final ParserService mParserService;
    private final String SUBMIT_KEY = "submit";
    private TvSchedule mTVSchedule;
    private IConfiguration mConfiguration;
    private HttpService mHttpService;

    private TVService() {
        mConfiguration = AppConfig.getCurrentConfiguration();
        mHttpService = HttpService.getInstance();
        mParserService = ParserService.getInstance();
    }

    /**
     * Lazily creates and returns the singleton instance.
     *
     * @return Object of TVService
     */
    public static TVService getInstance() {
        if ((sInstance) == null)
            sInstance = new TVService();
        return sInstance;
    }

    public boolean uploadViewedDuration(long viewTimeInMills) {
        HashMap<String, String> receivedParams = new HashMap<>();
        receivedParams.put("timeViewed", String.valueOf(viewTimeInMills));
        // Every POST here carries submit=submit alongside its data.
        receivedParams.put(SUBMIT_KEY, SUBMIT_KEY);
        HttpResponse response = mHttpService.post(mConfiguration.updateTVViewTime(), receivedParams);

        // Reports success only when the response status is OKAY.
        if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
            return true;
        } else {
            return false;
        }
    }


    public TvSchedule getTVSchedule(String scheduleDate, String channelName) {
        HttpResponse httpResponse = mHttpService.get(mConfiguration.getTvScheduleUrl(scheduleDate, channelName));
        // The parsed schedule is also kept in mTVSchedule, replaced on every call.
        mTVSchedule = mParserService.parseTVProducts(httpResponse);

        return mTVSchedule;
    }


    public LiveTvStreamData getLiveStreamUrl() {

        // The stream URL is built from the JVM's http.agent system property, the default
        // user-agent string.
        String streamURL = mConfiguration.getTvStreamUrl(System.getProperty("http.agent"));
        HashMap<String, String> receivedParams = new HashMap<>();
        receivedParams.put(SUBMIT_KEY, SUBMIT_KEY);

        HttpResponse mHttpResponse = mHttpService.post(streamURL, receivedParams);
        LiveTvStreamData liveTvStreamData = mParserService.getLiveStreamUrl(mHttpResponse);
        return liveTvStreamData;
    }


}
