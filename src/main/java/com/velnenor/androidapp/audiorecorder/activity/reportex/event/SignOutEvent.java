package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

/**
 * The user signed out.
 */
public class SignOutEvent {
}
