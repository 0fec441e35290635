/*
 * Fetches the startup payload, the home live TV data and promotion refresh data from configured
 * URLs. It keeps the last good startup payload both in memory and in a file, so it can be served
 * again without a network call. getFreshData replaces both copies only when parsing reports OKAY.
 * getCachedData tries memory first, then parses the file, and otherwise returns an empty wrapper.
 * The configuration is looked up again on every request.
 */
package com.lorretia.services;

import com.lorretia.application.AppConfig;
import com.lorretia.application.HS18Application;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.RefreshedData;
import com.lorretia.entities.StartupDataWrapper;
import com.lorretia.entities.TvChannelData;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;
import com.lorretia.storage.filesystem.FileSystem;

public class StartUpService {

    private static final String DATA_FILE_NAME = "HS18StartUpData";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static StartUpService sInstance;
    private final HttpService mHttpService;
    private final ParserService mParser;
    private final FileSystem mFileSystem;
    private StartupDataWrapper mStartupData;
    private StartUpService() {
        mHttpService = HttpService.getInstance();
        mParser = ParserService.getInstance();
        mFileSystem = HS18Application.getFileSystem();
        // Starting with a non-null wrapper lets getCachedData read its status without a null
        // check.
        mStartupData = new StartupDataWrapper();
    }

    public static StartUpService getInstance() {
        if (sInstance == null) {
            sInstance = new StartUpService();
        }
        return sInstance;
    }

    /* gets the fresh data from server which is used to populate HS18UI */
    public StartupDataWrapper getFreshData() {
        IConfiguration config = AppConfig.getCurrentConfiguration();
        String startUpDataURL = config.getStartUpDataUrl();
        HttpResponse response = mHttpService.get(startUpDataURL);
        StartupDataWrapper startUpData = mParser.parseStartupData(response);
        // Only an OKAY parse overwrites the memory and file copies, so a failed fetch keeps the
        // earlier good cache; the failed wrapper is still returned to the caller.
        if(startUpData.getStatus().equals(BaseEntity.Status.OKAY)) {
            mStartupData = startUpData;
            // The raw response body is stored rather than the parsed object, which is why
            // getCachedData has to parse it again.
            storeInFile(response.getResponseBody());
        }
        return startUpData;
    }

    /* gets the Home Screen Fresh Live Tv Data From Server*/
    public TvChannelData getHomeLiveTvData() {
        IConfiguration config = AppConfig.getCurrentConfiguration();
        String homeLiveTvDataURL = config.getHomeLiveTvUrl();
        HttpResponse response = mHttpService.get(homeLiveTvDataURL);
        // A non-OKAY response is not parsed; the caller gets an empty TvChannelData instead.
        if(!response.getStatus().equals(BaseEntity.Status.OKAY)){
            return new TvChannelData() ;
        };
        return mParser.parseHomeLiveTvData(response).getHomeLiveTvData();
    }

    /* gets the Fresh Refresh data */
    public RefreshedData getRefreshableData(String refreshableDataPromotionId) {
        IConfiguration config = AppConfig.getCurrentConfiguration();
        // The refresh URL is derived from the promotion id; a failed request yields an empty
        // RefreshedData, as for live TV.
        String refreshableDataURL = config.getChildPromotions(refreshableDataPromotionId);
        HttpResponse response = mHttpService.get(refreshableDataURL);
        if (!response.getStatus().equals(BaseEntity.Status.OKAY)) {
            return new RefreshedData();
        }
        return mParser.parseRefreshableData(response);
    }

    /* gets data from cache which is used to populate HS18UI */
    public StartupDataWrapper getCachedData() {
        if (mStartupData.getStatus().equals(BaseEntity.Status.OKAY)) {
            return mStartupData;
        }
        String data = mFileSystem.readFile(DATA_FILE_NAME);
        // Trimming makes a file that holds only whitespace count as empty, so it falls through to
        // the empty wrapper.
        if (data.trim().length() > 0) {
            // File text is wrapped in a synthetic OKAY response so it goes through the same parser
            // as a network reply.
            HttpResponse response = new HttpResponse(data, BaseEntity.Status.OKAY);
            StartupDataWrapper startupData = mParser.parseStartupData(response);
            if (startupData.getStatus().equals(BaseEntity.Status.OKAY)) {
                // The nested startup details are also marked OKAY before the result is cached in
                // memory, so later calls return without reading the file.
                startupData.getStartUpDetails().setStatus(BaseEntity.Status.OKAY);
                mStartupData = startupData;
                return mStartupData;
            }
        }
        return new StartupDataWrapper();
    }

    /* This method stores the startup data in a file */
    public void storeInFile(String data) {
        // Each call starts its own thread and returns at once, so the caller never waits on file
        // I/O.
        Thread thread = new Thread(() -> {
            mFileSystem.saveFile(DATA_FILE_NAME, data);
        });
        thread.start();
    }
}
