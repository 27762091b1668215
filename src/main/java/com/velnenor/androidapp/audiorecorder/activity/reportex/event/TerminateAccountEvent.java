package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

/**
 * The user initiated account termination.
 */
public class TerminateAccountEvent {
}
