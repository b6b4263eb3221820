/*
 * Sends one configured HTTP request to a submitted application and turns the outcome into a task
 * result. Fluent setters fill the instance fields. run then builds the target URI from the
 * configured base URL, the submission's app URL or a localhost default, picks a body from the
 * string and file settings, adds headers, sends the request with a 10-second connect timeout and
 * checks the status code against an exact value, a regex, or both. When responseContentIsAuthToken
 * is set, the response body is stored in the submission's checker variables under the token key.
 * An instance with useAuthToken set reads it from there, so the storing request must run before
 * any request that uses the token.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckHttpRequest
    extends TaskBase {

  private static final Logger log = LoggerFactory.getLogger(CheckHttpRequest.class);

  // Variables
  private String baseUrl;
  /**
   * Stays GET unless requestMethod is called. The string is passed as-is to
   * HttpRequest.Builder.method at run time.
   */
  private String requestMethod = "GET";
  private String requestEndpoint;
  /**
   * Each entry has the form "Name:Value" and is split at run time. Entries pile up across
   * requestHeader calls and are never removed.
   */
  private final List<String> requestHeaders = new ArrayList<>();
  private String requestContentString;
  private File requestContentFile;
  /**
   * A null leaves the exact-status check out. If both this and the pattern are set, the response
   * must pass both.
   */
  private Integer responseStatusCode;
  private String responseStatusCodePattern;

  /**
   * The checker-variables key under which a response body is stored as token and later read back
   * for requests that use it.
   */
  public static final String REQUEST_HEADER_AUTHORIZATION_TOKEN = "AUTHORIZATION_TOKEN";
  private boolean responseContentIsAuthToken;
  private boolean useAuthToken;
  // Methods

  public CheckHttpRequest baseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
    return this;
  }

  public CheckHttpRequest requestMethod(String requestMethod) {
    this.requestMethod = requestMethod;
    return this;
  }

  public CheckHttpRequest requestEndpoint(String requestEndpoint) {
    this.requestEndpoint = requestEndpoint;
    return this;
  }

  public CheckHttpRequest requestHeader(String requestHeader) {
    this.requestHeaders.add(requestHeader);
    return this;
  }

  public CheckHttpRequest requestContentString(String requestContentString) {
    this.requestContentString = requestContentString;
    return this;
  }

  public CheckHttpRequest requestContentFile(String requestContentFile) {
    this.requestContentFile = new File(requestContentFile);
    return this;
  }

  public CheckHttpRequest responseStatusCode(Integer responseStatusCode) {
    this.responseStatusCode = responseStatusCode;
    return this;
  }

  public CheckHttpRequest responseStatusCode(String responseStatusCode) {
    // Integer.valueOf throws NumberFormatException for non-numeric text, so a bad value fails
    // while the task is being configured, not during run.
    this.responseStatusCode = Integer.valueOf(responseStatusCode);
    return this;
  }

  public CheckHttpRequest responseStatusCodePattern(String responseStatusCodePattern) {
    this.responseStatusCodePattern = responseStatusCodePattern;
    return this;
  }


  public CheckHttpRequest responseContentIsAuthToken(Boolean responseContentIsAuthToken) {
    this.responseContentIsAuthToken = responseContentIsAuthToken;
    return this;
  }

  public CheckHttpRequest responseContentIsAuthToken(String responseContentIsAuthToken) {
    // Only "true", in any letter case, enables the flag; every other string disables it.
    this.responseContentIsAuthToken = responseContentIsAuthToken.equalsIgnoreCase("true");
    return this;
  }

  public CheckHttpRequest useAuthToken(Boolean useAuthToken) {
    this.useAuthToken = useAuthToken;
    return this;
  }

  public CheckHttpRequest useAuthToken(String useAuthToken) {
    this.useAuthToken = useAuthToken.equalsIgnoreCase("true");
    return this;
  }

  @Override
  public TaskResult run(Submission submission, String targetDir, boolean withGrading) {

    if (submission == null) {
      return TaskResultFactory.createFailedNoSubmission(getClass(), title);
    }

    URI requestUri;
    try {
      URL baseUrl;
      // Priority of the base URL is the explicit setting, then a non-blank submission app URL,
      // then localhost port 8080.
      if (this.baseUrl != null) {
        baseUrl = new URL(this.baseUrl);
      }
      else if (submission.getAppUrl() != null && !submission.getAppUrl().isEmpty()
          && !submission.getAppUrl().isBlank()) {
        baseUrl = new URL(submission.getAppUrl());
      }
      else {
        baseUrl = new URL("http://localhost:8080");
      }
      String requestUrl = requestEndpoint != null ? requestEndpoint : "";

      if (useAuthToken) {
        String token = submission.getCheckerVariables().getOrDefault(
            CheckHttpRequest.REQUEST_HEADER_AUTHORIZATION_TOKEN, "missing");
        // If the token was never stored, the literal "missing" is sent. For "/items" and token
        // "abc" the result is "/items?token=abc&authentication=abc"; for "/items?x=1" it is
        // "/items?x=1&token=abc&authentication=abc".
        requestUrl =
            requestUrl + (requestUrl.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(
                token, StandardCharsets.UTF_8);
        requestUrl =
            requestUrl + "&authentication=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
      }

      // A URISyntaxException here, e.g. for an endpoint with a space, is reported with the same
      // invalid-application-URL message as a malformed base URL.
      requestUri = new URI(baseUrl + requestUrl);
    }
    catch (MalformedURLException e) {
      return TaskResultFactory.createFailed(getClass(), title,
          "Application-URL of '" + submission.getAppUrl() + "' is invalid!");
    }
    catch (URISyntaxException e) {
      return TaskResultFactory.createFailed(getClass(), title,
          "Application-URL of '" + submission.getAppUrl() + "' is invalid!");
    }

    // Without any content setting the request goes out with an empty body.
    HttpRequest.BodyPublisher requestBody = HttpRequest.BodyPublishers.noBody();
    // A per-run copy, so the multipart Content-Type added below does not build up in
    // requestHeaders when run is called again.
    List<String> runHeaders = new ArrayList<>(requestHeaders);
    try {
      // String only gives a text body, file only streams the file, and both give a two-part
      // multipart form with the string as "document" and the file as "file".
      if (requestContentFile == null && requestContentString != null) {
        requestBody = HttpRequest.BodyPublishers.ofString(requestContentString);
      }
      else if (requestContentFile != null && requestContentString == null) {
        requestBody = HttpRequest.BodyPublishers.ofFile(requestContentFile.toPath());
      }
      else if (requestContentFile != null && requestContentString != null) {
        String boundary = "my-custom-boundary";
        String lineBreak = "\r\n";
        StringBuilder bodyBuilder = new StringBuilder();

        // First part: the text content under the form field name "document".
        bodyBuilder.append("--").append(boundary).append(lineBreak)
            .append("Content-Disposition: form-data; name=\"document\"").append(lineBreak)
            .append("Content-Type: application/text").append(lineBreak).append(lineBreak)
            .append(requestContentString).append(lineBreak);

        // Second part header only. The raw file bytes follow it as a separate array in the
        // publisher.
        bodyBuilder.append("--").append(boundary).append(lineBreak)
            .append(
                "Content-Disposition: form-data; name=\"file\"; filename=\"" + requestContentFile.getName())
            .append("\"").append(lineBreak).append("Content-Type: application/pdf")
            .append(lineBreak).append(lineBreak);

        byte[] bodyTextBytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);
        String closingBoundary = lineBreak + "--" + boundary + "--";
        // The body is three byte arrays sent in order: the text parts, the whole file read into
        // memory, then the closing boundary. A read failure here raises the IOException handled
        // below.
        requestBody = HttpRequest.BodyPublishers.ofByteArrays(List.of(bodyTextBytes, Files.readAllBytes(
            requestContentFile.toPath()), closingBoundary.getBytes(StandardCharsets.UTF_8)));

        // The multipart Content-Type goes through this run's copy of the configured headers, so the
        // header loop below applies it.
        runHeaders.add("Content-Type: multipart/form-data; boundary=" + boundary);
      }
    }
    catch (FileNotFoundException e) {
      // FileNotFoundException is caught before IOException because it is a subclass.
      // BodyPublishers.ofFile raises it for a missing file.
      return TaskResultFactory.createFailed(getClass(), title,
          "File not found '" + requestContentFile.getAbsolutePath());
    }
    catch (IOException e) {
      return TaskResultFactory.createFailed(getClass(), title,
          "Failed to read '" + requestContentFile.getAbsolutePath());
    }

    HttpRequest request;
    try {
      // An invalid method name or a header the client refuses throws here. The catch below turns
      // that into a failed result instead of an exception.
      HttpRequest.Builder requestBuilder = HttpRequest.newBuilder().method(requestMethod, requestBody).uri(
          requestUri);

      requestBuilder =
          requestBuilder.header("User-Agent", "ExerciseChecker WebClient");

      // The token goes in two headers as well as in the query parameters added earlier.
      if (useAuthToken) {
        String token = submission.getCheckerVariables().getOrDefault(
            CheckHttpRequest.REQUEST_HEADER_AUTHORIZATION_TOKEN, "missing");
        requestBuilder = requestBuilder.header("Authorization", "bearer " + token);
        requestBuilder = requestBuilder.header("token", token);
      }

      for (String requestHeader : runHeaders) {
        // Each entry is split at every colon, and only the first two pieces become name and value.
        // An entry without a colon gets an empty value.
        String[] headers = requestHeader.split(":");
        requestBuilder = requestBuilder.header(headers[0], headers.length > 1 ? headers[1] : "");
      }
      request = requestBuilder.build();
    }
    catch (Exception e) {
      return TaskResultFactory.createFailed(getClass(), title,
          "Failed to create " + requestMethod + "request to " + requestUri + " (" + e + ")");
    }

    HttpResponse<String> response;
    // Each run creates its own executor and client. The finally block shuts the executor down
    // whatever way the try is left.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).executor(
        executor).build();

    try {
      response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

      // An exact comparison. On mismatch the response body is attached to the failed result.
      if (responseStatusCode != null && response.statusCode() != responseStatusCode) {
        return TaskResultFactory.createFailed(getClass(), title,
            "Response-Status of " + requestMethod + " " + requestUri + " is " + response.statusCode()
            + " (expected " + responseStatusCode + ")!", response.body());
      }

      if (responseStatusCodePattern != null) {
        // matches() needs the whole status text to match, e.g. "2\\d\\d" accepts 201 but "2" does
        // not accept 200.
        Pattern pattern = Pattern.compile(responseStatusCodePattern);
        Matcher matcher = pattern.matcher(String.valueOf(response.statusCode()));
        if (!matcher.matches()) {
          return TaskResultFactory.createFailed(getClass(), title,
              "Response-Status of " + requestMethod + " " + requestUri + " is "
              + response.statusCode() + " (expected pattern '" + responseStatusCodePattern + "')!",
              response.body());
        }
      }

      // Reached only after both status checks passed, so the body of a rejected response is never
      // stored as the token.
      if (responseContentIsAuthToken) {
        String authToken = response.body();
        submission.getCheckerVariables().put(REQUEST_HEADER_AUTHORIZATION_TOKEN, authToken);
        log.info("REQUEST_HEADER_AUTHORIZATION_TOKEN is set");
      }

    }
    catch (IOException | InterruptedException e) {
      return TaskResultFactory.createFailed(getClass(), title,
          "Failed to send " + requestMethod + " request to " + requestUri + "! " + e);
    }
    finally {
      executor.shutdownNow();
      httpClient = null;
      System.gc();
    }

    // The grade is all or nothing: maxGrade on success when grading is on, otherwise null.
    return TaskResultFactory.createSuccess(getClass(), title,
        (withGrading) ? maxGrade : null, "OK " + requestMethod + " " + requestUri + " returns "
        + response.statusCode());
  }
}
