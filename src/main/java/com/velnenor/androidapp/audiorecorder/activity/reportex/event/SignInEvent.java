package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

/**
 * The user initiated signing in.
 */
public class SignInEvent {
}
