package com.melsatro.entities;

/**
 * Travel time and distance to the destination. Both stay 0 when the lookup found nothing.
 */
public class ETAResponse {
    private int durationSeconds;
    private int distanceMeters;

    public ETAResponse() {
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public int getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(int distanceMeters) {
        this.distanceMeters = distanceMeters;
    }
}
