package com.bradalia.luna.utils.busEvents;

/**
 * Posted on the bus when an activity reaches a point of its life.
 */
public class ActivityEvent {

    public enum Transition {
        STARTED
    }

    public final Class<?> activityClass;
    public final Transition transition;

    public ActivityEvent(Class<?> activityClass, Transition transition) {
        this.activityClass = activityClass;
        this.transition = transition;
    }
}
