package com.velnenor.androidapp.audiorecorder.activity.reportex;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Listens for GCM instance ID refresh call backs.
 */
public class ReportexInstanceIDListenerService extends InstanceIDListenerService {

}
