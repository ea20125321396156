/*
 * An immutable analytics record made of a name, a parameter map and a millisecond timestamp, with
 * equality, hashing and text built from all three fields.
 */
package app.config;

import app.util.HashCombiner;

import java.util.Map;

public final class AnalyticsEvent {
    public final String name;
    public final Object params;
    public final long timestamp;

    public AnalyticsEvent(String name, Map params, long timestamp) {
        this.name = name;
        this.params = params;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof AnalyticsEvent)) {
            return false;
        }
        AnalyticsEvent other = (AnalyticsEvent) object;
        String otherName = other.name;
        if (!this.name.equals(otherName)) {
            return false;
        }
        if (!this.params.equals(other.params)) {
            return false;
        }
        return this.timestamp == other.timestamp;
    }

    @Override
    public final int hashCode() {
        // Combines the three fields as ((name·31)+params)·31+timestamp hash, matching the fields
        // equals compares, so equal events hash alike.
        int nameHash = this.name.hashCode() * 31;
        int combined = (this.params.hashCode() + nameHash) * 31;
        return Long.hashCode(this.timestamp) + combined;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Entry(name=").append(this.name).append(", params=").append(this.params).append(", at=");
        return HashCombiner.appendAndBuild(this.timestamp, ")", stringBuilder);
    }
}
