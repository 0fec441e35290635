/*
 * Fetches geo-location, pincode and city data over HTTP and turns it into entities. Each method
 * builds a URL from the app configuration, issues a GET through the shared HttpService and passes
 * OKAY responses to ParserService. Any other status yields a new empty collection or list instead
 * of null. The service is a single instance created on first use.
 */
package com.lorretia.services.parser;

import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.City;
import com.lorretia.entities.GeoLocationCollection;
import com.lorretia.entities.PincodeLocationCollection;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;

import java.util.ArrayList;
import java.util.List;

public class GeoLocationService {

    private static GeoLocationService sInstance;

    private final IConfiguration mConfiguration;
    private final HttpService mHttpService;
    private final ParserService mParserService;

    /**
     * Created on the first call; later calls return that same instance.
     */
    public static GeoLocationService getInstance() {
        if (sInstance == null) {
            sInstance = new GeoLocationService();
        }
        return sInstance;
    }

    /**
     * The configuration is read once here, so the instance keeps whatever configuration was
     * current when it was created.
     */
    private GeoLocationService() {
        mConfiguration = AppConfig.getCurrentConfiguration();
        mHttpService = HttpService.getInstance();
        mParserService = ParserService.getInstance();

    }

    public GeoLocationCollection getGeoLocationCollections() {
        String url = mConfiguration.getGeoLocationUrl();
        HttpResponse httpResponse = mHttpService.get(url);
        if (httpResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            return mParserService.parseGeoLocation(httpResponse);
        } else {
            return new GeoLocationCollection();
        }
    }

    public PincodeLocationCollection getPincodeLocationCollection(String pincode) {

        // The pincode is appended to the base URL exactly as given, with no encoding or separator
        // added.
        String url = mConfiguration.getAddPincodeUrl() + pincode;
        HttpResponse httpResponse = mHttpService.get(url);
        if (httpResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            return mParserService.parsePinLocation(httpResponse);
        } else {
            return new PincodeLocationCollection();
        }

    }

    public List<City> getCityList(String prefix) {
        String url = mConfiguration.getCityListUrl() + prefix;
        HttpResponse httpResponse = mHttpService.get(url);
        if (httpResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            // Only the body string is passed on, because the status has already been checked here.
            return mParserService.parseCityList(httpResponse.getResponseBody());
        } else {
            return new ArrayList<>();
        }
    }

}
