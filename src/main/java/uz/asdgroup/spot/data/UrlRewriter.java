/*
 * Single-method contract that maps a URL string to the URL to use instead.
 */
package uz.asdgroup.spot.data;

public interface UrlRewriter {
    String rewriteUrl(String originalUrl);
}
