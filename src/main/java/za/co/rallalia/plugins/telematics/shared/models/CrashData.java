/*
 * Holds the details of one crash event for reporting to the backend.
 */
package za.co.rallalia.plugins.telematics.shared.models;

import java.util.Date;

/**
 * APIService serializes instances with Gson into the collision request, so these field names
 * become the JSON keys sent.
 */
public class CrashData {

    private String crashId;
    private Date date;
    private Short probability;
    private Double latitude;
    private Double longitude;
    private Double velocity;
    private String state;
    private String driverId;
    private String userLocationUrl;
    private Long timestampMillis;
    private String installationId;

    /**
     * All fields are boxed types, so any may be null; Gson leaves null fields out by default, so
     * those keys are absent from the request body.
     */
    public CrashData(String crashId, Date date, Short probability, Double latitude, Double longitude, Double velocity, String state, String driverId, String userLocationUrl, Long timestampMillis, String installationId) {
        this.crashId = crashId;
        this.date = date;
        this.probability = probability;
        this.latitude = latitude;
        this.longitude = longitude;
        this.velocity = velocity;
        this.state = state;
        this.driverId = driverId;
        this.userLocationUrl = userLocationUrl;
        this.timestampMillis = timestampMillis;
        this.installationId = installationId;
    }
}
