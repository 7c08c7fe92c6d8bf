/*
 * Holds one teleport request as an immutable record of requester, target, creation time in
 * milliseconds and the isHereRequest flag. The three-argument constructor stamps the current time
 * and delegates to the validating canonical one.
 */
package com.lanrero.plugin.models;

import java.util.UUID;

/**
 * Represents a teleport request
 */
public record TPARequest(UUID requester, UUID target, long timestamp, boolean isHereRequest) {

    public TPARequest(UUID requester, UUID target, boolean isHereRequest) {
        this(requester, target, System.currentTimeMillis(), isHereRequest);
    }

    /**
     * Rejects a null requester or target, and a negative timestamp, with IllegalArgumentException;
     * a timestamp of zero is accepted.
     */
    public TPARequest(UUID requester, UUID target, long timestamp, boolean isHereRequest) {
        if (requester == null || target == null) {
            throw new IllegalArgumentException("Requester and target cannot be null");
        }
        if (timestamp < 0) {
            throw new IllegalArgumentException("Timestamp cannot be negative");
        }
        this.requester = requester;
        this.target = target;
        this.timestamp = timestamp;
        this.isHereRequest = isHereRequest;
    }

    public UUID getRequester() {
        return requester;
    }

    public UUID getTarget() {
        return target;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
