/*
 * Posts an exception message to the exception-log URL through one shared instance, created when
 * the class loads. The constructor takes the current configuration object and the HTTP and parser
 * singletons once, at that moment, and keeps them for the life of the process.
 */
package com.lorretia.services.scheduler;

import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Logger that logs the exceptions to web server.
 * 
 * 
 */
public class LogService {

	private static LogService sInstance = new LogService();

	public static LogService getInstance() {
		return sInstance;
	}

	private final IConfiguration mConfiguration;
	private final HttpService mHttpService;
	private final ParserService mParserService;

	private LogService() {
		mConfiguration = AppConfig.getCurrentConfiguration();
		mHttpService = HttpService.getInstance();
		mParserService = ParserService.getInstance();

	}

	/**
	 * Sends the message as the single form field "data". Returns the post's response as it is,
	 * after the post call returns on the caller's thread.
	 */
	public HttpResponse log(String exceptionMsg) {
		String url = mConfiguration.getExceptionLogUrl();
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("data", exceptionMsg);
		HttpResponse response = mHttpService.post(url, bodyParams);
		return response;

	}
}
