/*
 * Runs product searches and autocomplete lookups against URLs from the configuration, and turns
 * the replies into result objects through the shared parser. Both keyword searches URL-encode the
 * keyword first, then POST optional sort, filter and type-filter form fields. Autocomplete uses a
 * plain GET with no body. The configuration, HTTP and parser objects are read once, when the
 * single instance is built.
 */
package com.lorretia.services;

import com.google.gson.Gson;
import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.Filter;
import com.lorretia.entities.SearchResultByAutoComp;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;
import com.lorretia.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchService {

    private static final String TAG = "SearchService";
    private static final String ENCODING_TYPE = "UTF-8";
    /**
     * Created eagerly during class initialization, so getInstance needs no null check and the
     * constructor runs only once, even if the first calls come from several threads.
     */
    private static SearchService sInstance = new SearchService();
    private final IConfiguration mConfiguration;
    private final HttpService mHttpService;
    private final ParserService mParserService;
    /**
     * Fixed paging, 20 results from position 0, used only by getSearchResultByKeywords; the other
     * keyword search takes its own offset and count parameters, which hide these fields.
     */
    private final int resultCount = 20;
    private final int offset = 0;

    private SearchService() {
        mConfiguration = AppConfig.getCurrentConfiguration();
        mHttpService = HttpService.getInstance();
        mParserService = ParserService.getInstance();
    }

    public static SearchService getInstance() {
        return sInstance;
    }

    /**
     * sortconfig, filter and typeFilters are dereferenced without null checks; an empty string or
     * empty list simply leaves that form field out.
     */
    public CategoryDetails getSearchResultByKeywords(String keyword, String sortconfig, List<Filter> filter, String typeFilters) {
        // An empty taxonomy slug is passed, so this search is not narrowed the way
        // getSearchByAutoCompleteKeywork can be.
        String url = mConfiguration.getSearchUrl(getEncodedWord(keyword),"", offset, resultCount);
        Map<String, String> paramsMap = new HashMap<String, String>();
        if(sortconfig.length() > 0)
            paramsMap.put("sortConfig", sortconfig);
        if(!filter.isEmpty()){
            Gson gson = new Gson();
            // The whole filter list is serialized into one JSON string and sent as a single form
            // field.
            String jsonNotifications = gson.toJson(filter);
            paramsMap.put("filters", jsonNotifications);
        }
        if(typeFilters.length() > 0)
            paramsMap.put("typeFilters", typeFilters);

        // "submit" is added only when another field exists, so sortconfig "", an empty filter list
        // and typeFilters "" give an empty map.
        if(paramsMap.size() > 0)
            paramsMap.put("submit", "submit");

        HttpResponse response = mHttpService.post(url, paramsMap);
        // Parsed as a keyword search result, while getSearchByAutoCompleteKeywork parses the same
        // kind of reply as a product list.
        return mParserService.parserSearchResultByKeyword(response);
    }

    public SearchResultByAutoComp getSearchResultByAutoComplete(String keyword) {
        String url = mConfiguration.getSearchURLByAutoComplete(getEncodedWord(keyword));
        HttpResponse response = mHttpService.get(url);
        return mParserService.parserSearchResultByAutoComp(response);
    }

    /**
     * offset and resultCount go to the URL unchanged; the form fields are built exactly as in
     * getSearchResultByKeywords.
     */
    public CategoryDetails getSearchByAutoCompleteKeywork(String keyword, String taxonomyPlansalug, int offset, int resultCount, String sortconfig, List<Filter> filter, String typeFilters) {
        String url = mConfiguration.getSearchUrl(getEncodedWord(keyword), taxonomyPlansalug, offset, resultCount);
        Map<String, String> paramsMap = new HashMap<String, String>();
        if(sortconfig.length() > 0)
            paramsMap.put("sortConfig", sortconfig);
        if(!filter.isEmpty()){
            Gson gson = new Gson();
            String jsonNotifications = gson.toJson(filter);
            paramsMap.put("filters", jsonNotifications);
        }
        if(typeFilters.length() > 0)
            paramsMap.put("typeFilters", typeFilters);

        if(paramsMap.size() > 0)
            paramsMap.put("submit", "submit");

        HttpResponse response = mHttpService.post(url, paramsMap);
        return mParserService.parseProductList(response);
    }

    /**
     * Applies form encoding, so "red shoes" becomes "red+shoes"; if the encoding were unsupported,
     * the error is logged and the raw keyword is used instead.
     */
    private String getEncodedWord(String keyword) {
        String encodedKeyword = keyword;
        try {
            encodedKeyword = URLEncoder.encode(keyword, ENCODING_TYPE);
        } catch (UnsupportedEncodingException e) {
            LogUtil.getInstance().logE(TAG, "UnsupportedEncodingException", e);
        }
        return encodedKeyword;
    }
}
