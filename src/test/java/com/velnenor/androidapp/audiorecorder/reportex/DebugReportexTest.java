package com.velnenor.androidapp.audiorecorder.reportex;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.log.Logger;
import com.velnenor.stubs.backend.ReportexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugReportexTest {
    @Test
    public void debug() throws Exception {
        ShadowLog.stream = System.out;
        Log.sInstance = new Logger("dbg", true);
        ReportexServer server = BackendFixture.start();
        try {
            final NetworkManager nm = AuReApp.getNetworkManager();
            Thread t = new Thread(() -> {
                try {
                    NetworkManager.NetworkResult r = nm.doGetRequest("paymentinfo/showmycredit");
                    System.out.println("RESULT " + (r == null ? null : r.code + " " + r.responseBody));
                } catch (Throwable e) {
                    e.printStackTrace(System.out);
                }
            });
            t.start();
            t.join();
        } finally {
            server.stop();
        }
    }
}
