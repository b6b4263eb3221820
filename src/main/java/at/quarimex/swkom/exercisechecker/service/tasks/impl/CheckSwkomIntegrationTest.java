/*
 * Runs an end-to-end HTTP scenario against the submission's running application and grades it in
 * seven equal shares. It posts a warehouse from a config file and then a parcel. The trackingId
 * from the parcel response drives the GET, reportHop and reportDelivery calls, and the futureHops
 * from the GET drive one reportHop call per hop. Every step adds a message, and a failed step
 * still lets later steps run or marks them as skipped. Transport errors are collected separately
 * in details, which is returned with the result.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;
import at.quarimex.swkom.exercisechecker.tools.HttpHelper;
import at.quarimex.swkom.exercisechecker.tools.HttpHelperException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task for checking if the (integration) tests pass
 */
public class CheckSwkomIntegrationTest extends TaskBase {

    private static final Logger log = LoggerFactory.getLogger(CheckSwkomIntegrationTest.class);

    @Override
    public TaskResult run(Submission submission, String targetDir, boolean withGrading) {
        if (submission == null) {
            return TaskResultFactory.createFailedNoSubmission(this.getClass(), this.title);
        }
        if (submission.getAppUrl() == null || submission.getAppUrl().isEmpty() || submission.getAppUrl().isBlank()) {
            return TaskResultFactory.createFailed(this.getClass(), this.title, "No Application-URL given!");
        }
        URL baseUrl;
        try {
            // The URL constructor only checks the syntax, and nothing is contacted here.
            baseUrl = new URL(submission.getAppUrl());
        } catch (MalformedURLException ex) {
            return TaskResultFactory.createFailed(this.getClass(), this.title, "Application-URL of '" + submission.getAppUrl() + "' is invalid!");
        }

        // The seven shares are the warehouse POST, the parcel POST, the trackingId, the parcel
        // GET, the futureHops, all reportHop calls together and reportDelivery.
        final int nrChecks = 7;
        final float deltaGrade = 1f / nrChecks;
        float totalGradeRel = 0f;
        var msgs = new ArrayList<String>();
        StringBuilder details = new StringBuilder();

        HttpResponse<String> response = null;


        ///////////////// 1. POST /warehouse


        try {
            // The path is relative, so the JSON file is resolved against the process's working
            // directory. A thrown HttpHelperException leaves response null, which counts as a
            // failure below.
            response = HttpHelper.sendHttpWithFile(
                    baseUrl.toString(),
                    "/warehouse",
                    "POST",
                    Path.of("config", "trucks-new2-light-transferwh.json"));
        } catch (HttpHelperException e) {
            details.append(e.getMessage() + "\n");
        }


        // Both 200 and 201 count as success for the POST steps.
        if (response != null && (response.statusCode() == 201 || response.statusCode() == 200)) {
            msgs.add("OK POST /warehouse returned " + response.statusCode());
            totalGradeRel += deltaGrade;
        } else {
            msgs.add("Failed to POST /warehouse !" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
        }

        ////////////////// 2. POST /parcel

        response = null;
        try {
            response = HttpHelper.sendHttpWithString(
                    baseUrl.toString(),
                    "/parcel",
                    "POST",
                    """
                            {
                                "weight": 1,
                                "recipient": {
                                    "name": "Rudi HttpPostParcelRequest",
                                    "street": "Lugeck 1/2",
                                    "postalCode": "A-1010",
                                    "city": "Vienna",
                                    "country": "Austria"
                                },
                                "sender": {
                                    "name": "Susi HttpPostParcelRequest",
                                    "street": "Unter der Kirche 5",
                                    "postalCode": "A-1110",
                                    "city": "Vienna",
                                    "country": "Austria"
                                }
                            }
                            """);
        } catch (HttpHelperException e) {
            details.append(e.getMessage() + "\n");
        }

        if (response != null && (response.statusCode() == 201 || response.statusCode() == 200)) {
            msgs.add("OK POST /parcel returned " + response.statusCode());
            totalGradeRel += deltaGrade;
        } else {
            msgs.add("Failed to POST /parcel !" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
        }

        // The parcel response body is parsed whenever a response arrived, whatever its status. A
        // body without a trackingId field makes get return null and asText throw
        // NullPointerException, which is caught, so trackingId stays null.
        String trackingId = null;
        if (response != null) {
            try {
                JsonNode root = new ObjectMapper().readTree(response.body());
                if (root != null) {
                    trackingId = root.get("trackingId").asText();
                }
            } catch (JsonProcessingException | NullPointerException e) {
                log.warn(e.toString());
                details.append(e.toString() + "\n");
            }
        }
        if (trackingId != null) {
            msgs.add("OK TrackingId=" + trackingId);
            totalGradeRel += deltaGrade;
        } else {
            msgs.add("Failed to fetch TrackingId!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
        }


        ////////////////// 3. GET /parcel/{trackingId}
        response = null;
        // Without a trackingId the GET is not sent and its share is reported as skipped.
        if (trackingId != null) {
            try {
                response = HttpHelper.sendHttp(
                        baseUrl.toString(),
                        "/parcel/" + trackingId,
                        "GET");
            } catch (HttpHelperException e) {
                details.append(e.getMessage() + "\n");
            }
        }

        if (response != null && response.statusCode() == 200) {
            msgs.add("OK GET /parcel/" + trackingId + " returned " + response.statusCode());
            totalGradeRel += deltaGrade;
        } else {
            if (trackingId != null) {
                msgs.add("Failed to GET /parcel/" + trackingId + " !" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
            } else {
                msgs.add("Skipped GET /parcel/ due to missing TrackingId!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
            }
        }

        JsonNode futureHops = null;
        if (response != null) {
            try {
                JsonNode root = new ObjectMapper().readTree(response.body());
                if (root != null) {
                    futureHops = root.get("futureHops");
                }
            } catch (JsonProcessingException | NullPointerException e) {
                details.append(e.toString() + "\n");
            }
        }

        if (futureHops != null && futureHops.isArray()) {
            // At least three hops are required to earn this share. With two hops this step fails,
            // but the hops still drive the reportHop step below.
            if (futureHops.size() > 2) {
                msgs.add("OK FutureHops has " + futureHops.size() + " items.");
                totalGradeRel += deltaGrade;
            } else {
                msgs.add("Failed Routing! FutureHops is incomplete, it has only " + futureHops.size() + " items. " + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
            }
        } else {
            msgs.add("Failed to fetch FutureHops!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
        }


        ///////////////// 4. POST /parcel/{trackingId}/reportHop /{code}
        if (trackingId != null && futureHops != null && futureHops.isArray() && futureHops.size() > 0) {
            for (JsonNode futureHop : futureHops) {
                response = null;
                JsonNode code = futureHop.get("code");
                // A hop without a code is not posted and counts as a failed hop.
                if (code != null) {
                    try {
                        response = HttpHelper.sendHttp(
                                baseUrl.toString(),
                                "/parcel/" + trackingId + "/reportHop/" + code.asText(),
                                "POST");
                    } catch (HttpHelperException e) {
                        details.append(e.getMessage() + "\n");
                    }
                }

                if (response != null && (response.statusCode() == 201 || response.statusCode() == 200)) {
                    msgs.add("OK POST /parcel/" + trackingId + "/reportHop/" + code.asText() + "/ returned " + response.statusCode());
                    // divide deltaGrade by futureHops.size()
                    totalGradeRel += deltaGrade / futureHops.size();
                } else {
                    msgs.add("Failed to POST /parcel/" + trackingId + "/reportHop/" + (code != null ? code.asText() : "null") + "/ !" + String.format(" (-%.2f)", deltaGrade * this.maxGrade / futureHops.size()));
                }
            }
        } else {
            msgs.add("Skipped POST .../reportHop for parcel-routing due to missing TrackingId or FutureHops!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
        }


        ///////////////// 5. POST /parcel/{trackingId}/reportDelivery
        response = null;
        if (trackingId != null) {
            try {
                response = HttpHelper.sendHttp(
                        baseUrl.toString(),
                        "/parcel/" + trackingId + "/reportDelivery/",
                        "POST");
            } catch (HttpHelperException e) {
                details.append(e.getMessage() + "\n");
            }
        }

        if (response != null && (response.statusCode() == 201 || response.statusCode() == 200)) {
            msgs.add("OK POST /parcel/" + trackingId + "/reportDelivery/ returned " + response.statusCode());
            totalGradeRel += deltaGrade;
        } else {
            if (trackingId != null) {
                msgs.add("Failed to POST /parcel/" + trackingId + "/reportDelivery/ !" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
            } else {
                msgs.add("Skipped to POST .../reportDelivery due to missing TrackingId! " + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
            }
        }

        // The result is returned as a success whatever the steps gave. For example, with maxGrade
        // 7, passing every step except reportDelivery gives about 6.
        return TaskResultFactory.createSuccess(this.getClass(), this.title, withGrading ? totalGradeRel * this.maxGrade : null, msgs.size() == 0 ? "OK" : String.join("\n", msgs), details.toString());
    }

}
