/*
 * Shows the transcription account settings screen. The activity hosts a preference fragment that
 * shows the remaining transcription time and the payment plan, and offers sign-out, account
 * deletion, an about link and subscription screens. The fragment first fills the screen from the
 * stored payment plan. It then fetches the current plan from the server on a command queue, stores
 * it in the settings model and redraws the subscription rows. The activity receives SignOutEvent
 * and TerminateAccountEvent through the event bus it opts into, and both paths end in signOut,
 * which clears the stored service state and closes the screen.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.AureActivity;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.reportex.SignOutDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.reportex.TerminateAccountDialog;
import com.velnenor.androidapp.audiorecorder.activity.reportex.SkuActivity;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.SignOutEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.TerminateAccountEvent;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.Action;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.reportex.NetworkManager;
import com.velnenor.androidapp.audiorecorder.utils.TimeUtils;
import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.command.CommandQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class TranscriptionSettingsActivity extends AureActivity {

    /**
     * Returned by shouldUseEventBus, which the base activity reads; the two onEvent handlers below
     * depend on the activity taking part in the event bus.
     */
    private static final boolean SHOULD_USE_EVENTBUS = true;

    /**
     * Runs the account termination request and reports back through onFinish. It is created in
     * onCreate, so termination events are expected only after onCreate has run.
     */
    private CommandQueue commandQueue;

    /**
     * Start activity.
     * @param activity The activity starting the new activity.
     */
    public static void startActivity(@NonNull Activity activity) {
        Intent intent = new Intent(activity, TranscriptionSettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts the preference fragment into the R.id.fragment container of activity_settings;
        // commitAllowingStateLoss does not throw if the state has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, new SettingsFragment())
                .commitAllowingStateLoss();

        commandQueue = new CommandQueue(this, false, null);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(getString(R.string.AURE_TRANSCRIPTION_TITLE));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = super.onOptionsItemSelected(menuItem);
        // For the Up button, pops the fragment back stack if it has an entry and otherwise opens
        // MainActivity. The result is forced to true so the click counts as handled.
        if(menuItem.getItemId() == android.R.id.home) {
            result = true;
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (!fragmentManager.popBackStackImmediate()) {
                MainActivity.startActivity(this);
            }
        }
        return result;
    }

    /**
     * Signs out on the network side first, then clears the local service state and closes the
     * screen through signOut.
     */
    public void onEvent(SignOutEvent event) {
        NetworkManager networkManager = AuReApp.getNetworkManager();
        networkManager.signOut();
        signOut();
    }

    /**
     * Queues the termination request, which is run by the command queue; run returns the server
     * result. On success it does the same local sign-out. On failure it shows a toast, but only if
     * the activity still exists, since the result can arrive after the activity is destroyed.
     */
    public void onEvent(TerminateAccountEvent event) {
        commandQueue.add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                NetworkManager networkManager = AuReApp.getNetworkManager();
                return networkManager.terminateAccount();
            }

            @Override
            public void onFinish(boolean resultValue) {
                if (resultValue) {
                    signOut();
                } else if (!isDestroyed()) {
                    Toast.makeText(TranscriptionSettingsActivity.this,
                            getString(R.string.AURE_REPORTEX_TERMINATE_ACCOUNT_FAILED_TEXT),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void setUpActionbar() {
        super.setUpActionbar();
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shared end of both the sign-out and termination paths: it turns the transcription service
     * off and zeroes the balance in the settings model before finishing, so the next screen sees a
     * disabled account.
     */
    private void signOut() {
        SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
        settingsModel.setReportexEnabled(false);
        settingsModel.setReportexBalance(this, 0);

        finish();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_settings;
    }


    @Override
    protected boolean shouldUseEventBus() {
        return SHOULD_USE_EVENTBUS;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceClickListener {

        /**
         * Plans starting with this prefix are treated as Android plans: only they get the
         * manage-subscription row, and the prefix is stripped from the displayed name.
         */
        private static final String ANDROID_PAYMENT_PLAN_PREFIX = "a-";

        /**
         * Kept as a field because updatePreferenceScreen may remove this row from the screen; the
         * reference is what lets it be added back when the plan later starts with the prefix.
         */
        private Preference mManageSubscriptionPreference; // This one is added later on.

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String s) {

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // The stored balance is cast to int and passed as minutes to the hours-and-minutes
            // formatter for the summary text.
            int remainingTimeMin =
                    (int) AuReApp.getModel().getSettingsModel().getReportexBalance(activity);
            String timeLeftStr = TimeUtils.getHoursAndMinutes(activity, remainingTimeMin);

            // The preferences must be inflated before any findPreference call below, or those
            // lookups have nothing to find.
            addPreferencesFromResource(R.xml.transcription_prefs);

            mManageSubscriptionPreference =
                    findPreference(getString(R.string.AURE_PREFS_KEY_MANAGE_SUBSCRIPTION));
            mManageSubscriptionPreference.setOnPreferenceClickListener(this);

            Preference remainingTimePref =
                    findPreference(getString(R.string.AURE_PREFS_KEY_TRANSCRIPTION_TIME));
            remainingTimePref.setSummary(getString(R.string
                    .AURE_SETTINGS_TRANSCRIPTION_MINUTES_LEFT, timeLeftStr));

            Preference deleteAccountPreference =
                    findPreference(getString(R.string.AURE_PREFS_KEY_DELETE_ACCOUNT));
            deleteAccountPreference.setOnPreferenceClickListener(this);

            Preference signOutPreference =
                    findPreference(getString(R.string.AURE_PREFS_KEY_SIGN_OUT));
            signOutPreference.setOnPreferenceClickListener(this);

            Preference aboutPreference =
                    findPreference(getString(R.string.AURE_PREFS_KEY_ABOUT));
            aboutPreference.setOnPreferenceClickListener(this);

            Preference subscriptionPreference =
                    findPreference(getString(R.string.AURE_PREFS_KEY_SUBSCRIPTION));
            subscriptionPreference.setOnPreferenceClickListener(this);

            // Draws the screen once from the cached plan so it is filled right away;
            // updatePaymentPlanAsync then replaces it with the server's plan if the fetch
            // succeeds.
            SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
            updatePreferenceScreen(settingsModel.getPaymentPlan());

            updatePaymentPlanAsync(activity);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();

            // Each known key logs an analytics action and opens its dialog, link or screen,
            // returning true so the click counts as handled.
            if (key.equals(getString(R.string.AURE_PREFS_KEY_DELETE_ACCOUNT))) {
                AuReApp.getAnalyticsManager().sendAction(Action.TRANSCRIPTION_MENU_DELETE_ACCOUNT);
                TerminateAccountDialog.show(getActivity());
                return true;
            } else if (key.equals(getString(R.string.AURE_PREFS_KEY_SIGN_OUT))) {
                AuReApp.getAnalyticsManager().sendAction(Action.TRANSCRIPTION_MENU_SIGN_OUT);
                SignOutDialog.show(getActivity());
                return true;
            } else if (key.equals(getString(R.string.AURE_PREFS_KEY_ABOUT))) {
                AuReApp.getAnalyticsManager().sendAction(Action.TRANSCRIPTION_MENU_ABOUT);
                Intent intent = new Intent(Intent.ACTION_VIEW, settingsModel.getFaqLink());
                startActivity(intent);
                return true;
            } else if (key.equals(getString(R.string.AURE_PREFS_KEY_SUBSCRIPTION))) {
                AuReApp.getAnalyticsManager().sendAction(Action.TRANSCRIPTION_MENU_SUBSCRIPTION);
                // The fragment can be detached, in which case there is no context and the click is
                // reported as not handled.
                Context context = getContext();
                if (context == null) {
                    return false;
                }
                SkuActivity.startActivity(context);
                return true;
            } else if (key.equals(getString(R.string.AURE_PREFS_KEY_MANAGE_SUBSCRIPTION))) {
                // Opens the subscription page URI from the settings model in whatever app handles
                // ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(settingsModel.getSubscriptionPageUri());
                startActivity(intent);
                return true;
            }

            // Unknown keys return false so the default preference handling still applies.
            return false;
        }

        private void updatePaymentPlanAsync(@NonNull Context context) {
            // A one-element array carries the fetched plan from run to onFinish, because the
            // anonymous command can only capture effectively final locals.
            final String[] paymentPlanContainer = new String[1];
            // Uses its own queue, separate from the activity's, so the fetch does not depend on
            // the activity's queue.
            CommandQueue commandQueue = new CommandQueue(context, false, null);
            CommandQueue.Command command = new CommandQueue.Command() {
                @Override
                public boolean run() {
                    String paymentPlan = getPaymentPlan();

                    // Null means the request or parsing failed; returning false makes onFinish
                    // skip the redraw and leaves the cached plan on screen and in the model.
                    if (paymentPlan == null) {
                        return false;
                    }

                    SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
                    settingsModel.setPaymentPlan(paymentPlan);

                    paymentPlanContainer[0] = paymentPlan;
                    return true;
                }

                @Override
                public void onFinish(boolean success) {
                    if (!success) {
                        return;
                    }

                    // By the time the fetch ends, the fragment may be detached or its activity
                    // destroyed; in either case the redraw is skipped.
                    Activity activity = getActivity();
                    if (activity == null || activity.isDestroyed()) {
                        return;
                    }

                    updatePreferenceScreen(paymentPlanContainer[0]);
                }
            };

            commandQueue.add(command);
        }

        @Nullable
        @WorkerThread
        private String getPaymentPlan() {
            NetworkManager networkManager = AuReApp.getNetworkManager();
            // Calls the fetchuserinfo endpoint and needs a successful result with a body before
            // trying to parse it.
            NetworkManager.NetworkResult result = networkManager.doGetRequest("paymentinfo/fetchuserinfo");
            if (result == null || !result.success || result.responseBody == null) {
                return null;
            }

            String paymentPlan;
            try {
                JSONObject object = new JSONObject(result.responseBody);
                // getString throws JSONException when payment_plan is missing, as it does for a
                // body that is not valid JSON; both cases are logged and turned into null.
                paymentPlan = object.getString("payment_plan");
            } catch (JSONException e) {
                Log.get().e(e);
                return null;
            }

            return paymentPlan;
        }

        private void updatePreferenceScreen(@Nullable String paymentPlan) {
            // If the screen preference cannot be found, nothing is updated.
            PreferenceScreen screen =
                    (PreferenceScreen) findPreference(getString(R.string.AURE_PREFS_KEY_SCREEN));
            if (screen == null) {
                return;
            }

            screen.findPreference(getString(R.string.AURE_PREFS_KEY_SUBSCRIPTION))
                    .setSummary(getDisplayPaymentPlan(paymentPlan));

            Preference manageSubscriptionPref =
                    screen.findPreference(getString(R.string.AURE_PREFS_KEY_MANAGE_SUBSCRIPTION));
            // For example, "a-monthly" keeps or adds the manage row, while "monthly" or null
            // removes it. Checking whether the row is already present first avoids adding it twice
            // or removing a row that is not there.
            if (paymentPlan != null && paymentPlan.startsWith(ANDROID_PAYMENT_PLAN_PREFIX)) {
                if (manageSubscriptionPref == null) {
                    screen.addPreference(mManageSubscriptionPreference);
                }
            } else {
                if (manageSubscriptionPref != null) {
                    screen.removePreference(manageSubscriptionPref);
                }
            }
        }

        @NonNull
        private String getDisplayPaymentPlan(@Nullable String paymentPlan) {
            if (TextUtils.isEmpty(paymentPlan)) {
                return "";
            }

            // Any underscore in the plan gives an empty summary, e.g. "a-pro_monthly" shows
            // nothing.
            if (paymentPlan.lastIndexOf('_') > -1) {
                return "";
            }

            // Example: "a-pro-monthly" loses the prefix to become "pro-monthly", the dashes become
            // spaces giving "pro monthly", and the first letter is upper-cased, giving "Pro
            // monthly".
            if (paymentPlan.startsWith(ANDROID_PAYMENT_PLAN_PREFIX)) {
                paymentPlan = paymentPlan.substring(ANDROID_PAYMENT_PLAN_PREFIX.length());
            }

            paymentPlan = paymentPlan.replace('-', ' ');

            char firstChar = paymentPlan.charAt(0);
            firstChar = Character.toUpperCase(firstChar);

            return firstChar + paymentPlan.substring(1);
        }
    }
}
