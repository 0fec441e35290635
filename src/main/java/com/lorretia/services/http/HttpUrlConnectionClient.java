package com.lorretia.services.http;

import com.lorretia.application.HS18Application;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.RequestHeaderType;
import com.lorretia.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes the app's requests over HttpURLConnection with the application headers. An empty
 * parameter map makes a GET; any other map is sent as a url-encoded form in a POST. A 2xx answer
 * gives OKAY with its body, any other answer SERVER_ERROR with the error body, and a request that
 * fails on the way NETWORK_ERROR with an empty body.
 */
public class HttpUrlConnectionClient {
    private static final String LOG_TAG = "HTTP_CLIENT";
    private static final int TIMEOUT_MILLIS = 30000;
    private static final String CHARSET = "UTF-8";

    private final HttpClientHeader mClientHeader;

    public HttpUrlConnectionClient() {
        mClientHeader = new HttpClientHeader(HS18Application.getInstance().getDevice());
    }

    public Map<String, String> getApplicationHeaders() {
        return mClientHeader.getApplicationHeaders();
    }

    public HttpResponse getResponse(String url, Map<String, String> entity) {
        return getResponseHeaderType(url, entity, RequestHeaderType.OTHER);
    }

    public HttpResponse getResponseHeaderType(String url, Map<String, String> entity, RequestHeaderType headerType) {
        Map<String, String> headers = RequestHeaderType.SCAN_BUY.equals(headerType)
                ? mClientHeader.getApplicationHeadersForScanBuy() : mClientHeader.getApplicationHeaders();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (entity != null && !entity.isEmpty()) {
                byte[] form = getFormBody(entity).getBytes(CHARSET);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(form);
                outputStream.close();
            }
            int responseCode = connection.getResponseCode();
            boolean success = responseCode >= 200 && responseCode < 300;
            String body = readBody(success ? connection.getInputStream() : connection.getErrorStream());
            return new HttpResponse(body, success ? BaseEntity.Status.OKAY : BaseEntity.Status.SERVER_ERROR);
        } catch (IOException e) {
            LogUtil.getInstance().logE(LOG_TAG, "Request failed: " + url, e);
            return new HttpResponse("", BaseEntity.Status.NETWORK_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String getFormBody(Map<String, String> entity) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> pair : entity.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), CHARSET));
        }
        return form.toString();
    }

    private String readBody(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        inputStream.close();
        return body.toString(CHARSET);
    }
}
