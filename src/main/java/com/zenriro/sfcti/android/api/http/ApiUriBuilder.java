/*
 * Thin wrapper over Android's Uri.Builder: of parses a base path, appendPath adds encoded segments
 * in call order, and build returns the resulting string.
 */
package com.zenriro.sfcti.android.api.http;

import android.net.Uri;

public final class ApiUriBuilder {

    public static ApiUriBuilder of(String baseUrl) {
        return new ApiUriBuilder(baseUrl);
    }

    private final Uri.Builder builder;

    private ApiUriBuilder(String baseUrl) {
        builder = Uri.parse(baseUrl).buildUpon();
    }


    public ApiUriBuilder appendPath(String path) {
        builder.appendPath(path);
        return this;
    }

    public String build() {
        return builder.toString();
    }

}
