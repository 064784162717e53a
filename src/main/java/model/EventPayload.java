package model;

/** Data that goes with a logged crash-reporting event. */
public interface EventPayload {
}
