/*
 * Sends one HTTP request to an application URL plus endpoint with JSON content headers and returns
 * the response with its body as a string. The overloads differ only in how the body is made (none,
 * a string, or a file taken from disk or else from the classpath), and all end in the
 * four-argument sendHttp, which normalizes the URL, builds the request and sends it synchronously.
 * Every failure, from a blank URL to a send error, surfaces as HttpHelperException.
 */
package at.quarimex.swkom.exercisechecker.tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpHelper {
    private static final Logger log = LoggerFactory.getLogger(HttpHelper.class);

    // The main http sender. Used by the other methods...
    public static HttpResponse<String> sendHttp(String appUrl,
                                                String requestEndpoint,
                                                String requestMethod,
                                                HttpRequest.BodyPublisher body) throws HttpHelperException {
        // Check appUrl
        if (appUrl == null || appUrl.isEmpty() || appUrl.isBlank()) {
            // A blank URL cannot be turned into a request target, so nothing is sent.
            throw new HttpHelperException("No application-URL is given!");
        }
        appUrl = appUrl.trim();
        // remove trailing slashes
        while (appUrl.endsWith("/")) {
            appUrl = appUrl.substring(0, appUrl.length()-1);
        }

        // Check requestEndpoint
        if (requestEndpoint == null || requestEndpoint.isEmpty() || requestEndpoint.isBlank()) {
            // A missing endpoint targets the root path.
            requestEndpoint = "/";
        }
        // Add leading slash
        if (!requestEndpoint.startsWith("/")) {
            requestEndpoint = "/" + requestEndpoint;
        }

        // Create the requesting URI
        URI uri = null;
        try {
            // Going through URL rejects strings without a known protocol such as
            // "localhost:8080/x", and toURI rejects characters URIs forbid, such as spaces.
            uri = new URL(appUrl + requestEndpoint).toURI();
        } catch (URISyntaxException | MalformedURLException e) {
            throw new HttpHelperException("URL '" + appUrl + requestEndpoint + "' is not valid!");
        }

        // Build the HttpRequest
        var request = HttpRequest.newBuilder()
                .method(requestMethod, body)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("User-Agent", "parcel-tnt integration-test")
                .uri(uri)
                .build();

        // Send the request via HTTP and return the response
        try {
            // A new client per call; send blocks until the whole body is read as a string, and
            // error statuses such as 404 come back as responses, not exceptions.
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            // Falls back to toString when the exception carries no message, so the reason is never
            // the word null.
            throw new HttpHelperException("Failed to send " + requestMethod + " Request to " + uri + "! Reason:"
                    + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    // Implementation of sendHttp() with no body
    public static HttpResponse<String> sendHttp(String appUrl,
                                                String requestEndpoint,
                                                String requestMethod) throws HttpHelperException {
        // Sends an empty body, which suits methods such as GET or DELETE.
        return sendHttp(appUrl, requestEndpoint, requestMethod, HttpRequest.BodyPublishers.noBody());
    }

    // Implementation of sendHttp() with a given string as JSON request body
    public static HttpResponse<String> sendHttpWithString(String appUrl,
                                                String requestEndpoint,
                                                String requestMethod,
                                                String requestContent) throws HttpHelperException {
        // The string is encoded as UTF-8.
        return sendHttp(appUrl, requestEndpoint, requestMethod, HttpRequest.BodyPublishers.ofString(requestContent));
    }

    // Implementation of sendHttp() with content of a file as JSON request body
    public static HttpResponse<String> sendHttpWithFile(String appUrl,
                                                String requestEndpoint,
                                                String requestMethod,
                                                Path requestContentFile) throws HttpHelperException {
        // A relative path is first looked up against the working directory.
        if(!requestContentFile.toFile().exists()) {
            // Fall back to a resource on the classpath
            URL resource = Thread.currentThread().getContextClassLoader().getResource(requestContentFile.toString());
            if (resource == null) {
                throw new HttpHelperException("File '" + requestContentFile + "' not found in " + requestContentFile.toFile().getAbsolutePath() + "!");
            }
            // The resource URL's path replaces the argument and is read as a file below.
            requestContentFile = Path.of(resource.getFile());
        }
        HttpRequest.BodyPublisher body = null;
        try {
            // Checks that the file exists now; its content is read when the request is sent.
            body = HttpRequest.BodyPublishers.ofFile(requestContentFile);
        } catch (FileNotFoundException e) {
            throw new HttpHelperException("File '" + requestContentFile + "' not found in " + requestContentFile.toFile().getAbsolutePath() + "!");
        }
        return sendHttp(appUrl, requestEndpoint, requestMethod, body);
    }

    // Same as sendHttpWithFile but with Path as String instead
    public static HttpResponse<String> sendHttpWithFile(String appUrl,
                                                        String requestEndpoint,
                                                        String requestMethod,
                                                        String requestContentFileName) throws HttpHelperException {
        return sendHttpWithFile(appUrl, requestEndpoint, requestMethod, Path.of(requestContentFileName));
    }
}
