package com.zenriro.sfcti.android.api;

import com.zenriro.sfcti.android.sf.SalesforceClient;
import com.zenriro.sfcti.android.utils.JsonUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Error response from the Rest API
 */
public class RestException extends IOException {

    private final static Logger logger = LoggerFactory.getLogger(RestException.class.getSimpleName());

    private final int statusCode;
    private final Map<String, Object> parsedBody;
    private String responseBody;
    private String path;

    /**
     * No message is passed to super, so "Exception message" in getMessage is always null.
     */
    public RestException(SalesforceClient.Response resp, String path) {
        this.statusCode = resp.getStatusCode();
        this.path = path;
        this.responseBody = resp.getBodyString();
        // parsedBody is never null. It is an empty map unless the body is a non-empty JSON list.
        this.parsedBody = parseErrorBody(this.responseBody);
    }

    /**
     * Gets HTTP status code
     */
    public int getStatusCode() {
        return statusCode;
    }


    /**
     * Parses the error body as a Salesforce Rest API error list
     * and returns its first entry.
     */
    public Map<String, Object> parseErrorBody(String body) {
        try {
            List<Object> list = parseJsonList(body);
            if (!list.isEmpty()) {
                // Only the first error object is kept, and any further entries are discarded.
                return JsonUtils.getMap(list, 0);
            } else {
                logger.debug("Invalid error response: {}", body);
            }
        } catch (IOException e) {
            // Other read failures are swallowed as well, leaving an empty map.
            logger.debug(e.toString());
        }
        return Collections.emptyMap();
    }

    public String getPath() { return path; }

    /**
     * Gets server error message
     */
    public String getServerErrorMessage() {
        // Null when the field is absent or the body could not be parsed.
        return JsonUtils.getString(parsedBody, "message", null);
    }

    /**
     * Gets error code from response
     */
    public String getServerErrorCode() {
        return JsonUtils.getString(parsedBody, "errorCode", null);
    }

    /**
     * Gets other error field, like errorCode, fields,
     */
    public String getErrorField(String name) {
        return JsonUtils.getString(parsedBody, name, null);
    }


    /**
     * @return {@link java.util.List} or empty list if parse fails
     */
    public List<Object> parseJsonList(String body) throws IOException {
        List<Object> list;
        try {
            // Only JsonParseException maps to an empty list. Other IOExceptions propagate to the
            // caller.
            list = JsonUtils.parseList(body);
        } catch (JsonParseException e) {
            list = Collections.emptyList();
        }
        return list;
    }


    /**
     * Checks for HTTP status codes which should be always checked.
     */
    public static boolean isErrorStatus(SalesforceClient.Response resp) {
        // 401 and all other codes fall through to false, so RestApi throws a plain IOException for
        // them.
        switch (resp.getStatusCode()) {
            case 400: // bad request
            case 404: // not found
            case 403: // insufficient permission
            case 500: // internal server error
                return true;
        }
        return false;
    }


    @Override
    public String getMessage() {
        // Multi-line message that includes the full raw response body.
        StringBuilder buf = new StringBuilder()
                .append("Rest API path").append(path)
                .append("\n")
                .append("Exception message: ").append(super.getMessage())
                .append("\n")
                .append("Http Status code: ").append(getStatusCode())
                .append("\n")
                .append("Server error code: ").append(getServerErrorCode())
                .append("\n")
                .append("Server error message: ").append(getServerErrorMessage())
                .append("\n")
                .append("Response: ").append(responseBody)
                .append("\n");
        return buf.toString();
    }
}
