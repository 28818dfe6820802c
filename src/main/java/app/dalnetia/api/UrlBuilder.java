/*
 * Formats absolute addresses for listing, search, status and external-file pages by putting
 * arguments into fixed templates with String.format or concatenation. Values are inserted as
 * given, so callers pass them already URL-encoded.
 */
package app.dalnetia.api;

public final class UrlBuilder {

    /**
     * %s writes a null puid or type as the text null, and %d writes the page in decimal, so page 2
     * becomes page=2.
     */
    public static String getSortedFilesUrl(String puid, String type, int pageSize, int page) {
        return String.format("https://storage.example/api/sortedfiles?puid=%s&type=%s&size=%d&&page=%d", puid, type, pageSize, page);
    }

    public static String getSearchUrl(String puid, String search, int pageSize, int page) {
        return String.format("https://storage.example/api/searchByName?puid=%s&kw=%s&size=%d&page=%d", puid, search, pageSize, page);
    }

    public static String getSarepanSortedFilesUrl(String puid, String type, int pageSize, int page) {
        return String.format("https://storage.example/api/sarepan/sortedfiles?puid=%s&type=%s&size=%d&page=%d", puid, type, pageSize, page);
    }

    public static String getSarepanSearchUrl(String puid, String search, int pageSize, int page) {
        return String.format("https://storage.example/api/sarepan/search?puid=%s&kw=%s&size=%d&page=%d", puid, search, pageSize, page);
    }

    public static String getStatusUrl(String d) {
        return "http://status.example/status?&d=" + d;
    }

    public static String getExternalFileUrl(String objectId) {
        return String.format("https://storage.example/external/m/file/%s", objectId);
    }

}
