package app.common.network.parser;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Reads a reply body into T; set on ApiClient for the next service it creates.
 */
public interface ResponseParser<T> {

    T parse(ResponseBody responseBody) throws IOException;
}
