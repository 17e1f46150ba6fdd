package com.bradalia.luna.system;

import javax.inject.Inject;

/**
 * Receives the text messages that carry sign-up codes; the screens that verify a phone hold one.
 */
public class IncomingSMSRetriever {

    @Inject
    public IncomingSMSRetriever() {
    }
}
