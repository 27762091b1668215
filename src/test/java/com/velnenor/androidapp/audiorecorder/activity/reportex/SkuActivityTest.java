/*
 * Robolectric tests of SkuActivity against a local backend that is started fresh for each test,
 * with the fixture's user already signed in. Each test builds the activity and then calls
 * products, which waits until the RecyclerView has laid out a row for every adapter item and reads
 * back their titles in order. One test takes a purchase flow to its cancelled end and checks that
 * the server, the app's stored balance and the dialogs are all left unchanged. The other adds
 * owned purchases to the billing client before the activity opens.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static com.velnenor.androidapp.audiorecorder.reportex.BackendFixture.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.reportex.BackendFixture;
import com.velnenor.stubs.backend.ReportexServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list of the remote config with the billing stand-in, for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SkuActivityTest {

    /**
     * The backend for the current test: setUp creates it and tearDown stops it, so no test sees
     * another test's requests or balances.
     */
    private ReportexServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = BackendFixture.start();
        // Runs after start, so the server is already running when the sign-in happens.
        BackendFixture.signIn();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Opens the product list and gives the titles of the listed products, in order. */
    private static List<String> products(SkuActivity activity) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.reportex_sku_list);
        // The rows are read only once the list has a child view for every adapter item; the tall
        // screen set by the @Config qualifier lets all of them be laid out at once.
        waitFor(() -> list.isShown() && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child views are read from the top down, so the titles come out in list order.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static SkuActivity open() {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(SkuActivity.class).setup().get();
    }

    @Test
    public void listsTheProductsAndBuyingEndsUnbought() throws Exception {
        SkuActivity activity = open();
        assertEquals("[60 minutes, Yearly plan, Monthly plan]", products(activity).toString());

        View root = activity.getWindow().getDecorView();
        ((View) findText(root, "60 minutes").getParent()).findViewById(R.id.buy_button).performClick();
        waitFor(() -> findText(root, "Adds 60 minutes to the account.") != null);
        // The first tap on Next moves the flow on to the terms page; the second tap ends the flow.
        View next = activity.findViewById(R.id.next_button);
        next.performClick();
        assertEquals("Purchase terms",
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        next.performClick();
        ShadowLooper.idleMainLooper(); // the flow's end, cancelled, comes back on the main thread

        // Because the flow was cancelled, no purchase request reached the server, and the 75
        // minutes stay the same on the server and in the app.
        assertEquals(0, mServer.getRequestCount("/android/payment/purchase"));
        assertEquals(75f, mServer.getMinutes(BackendFixture.EMAIL), 0f);
        assertEquals(75f, AuReApp.getModel().getSettingsModel().getReportexBalance(activity), 0f);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ownedProductsAndPrerequisitesDecideTheList() throws Exception {
        // These purchases are added before the activity opens, so its first query already returns
        // them as owned.
        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP,
                new Purchase("{\"productId\":\"minutes_60\",\"purchaseToken\":\"t1\"}", "s"));
        BillingClient.addPurchaseForTest(BillingClient.SkuType.SUBS, new Purchase(
                "{\"productId\":\"subscription_monthly_600\",\"purchaseToken\":\"t2\"}", "s"));

        // With one product and one subscription already owned, the list has a single row left. The
        // owned items and the yearly plan are gone, and only 300 minutes remains.
        assertEquals("[300 minutes]", products(open()).toString());
    }
}
