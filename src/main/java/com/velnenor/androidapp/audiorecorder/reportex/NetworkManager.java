/*
 * Sends HTTP requests to the backend named in the settings model: password or Google ID-token
 * login, an instance-ID app check, a credit balance fetch, account deletion, and generic GET and
 * multipart POST calls. Every request builds its URL from the settings protocol, host and port,
 * and carries the Origin header and the Api-key header from NetworkUtils. Each call also gets a
 * new OkHttpClient from getOkHttpClient, pinned to the backend host and sharing the cookie store
 * created in the constructor. The two login methods queue a command that fetches the user profile,
 * runs checkApp, then calls updateBalance, and report the outcome through NetworkCallback. The
 * WorkerThread methods block until the response is read.
 */
package com.velnenor.androidapp.audiorecorder.reportex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.security.ProviderInstaller;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.command.CommandQueue;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.CacheControl;
import okhttp3.CertificatePinner;
import okhttp3.CookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

/**
 * Manager class for network requests to the
 * configured backend.
 */
public class NetworkManager {

    /**
     * Origin header value used in HTTP requests.
     */
    private static final String HTTP_ORIGIN = "android.app";

    /**
     * Reportex int cert part B.
     */
    private static final String REPORTEX_INTERMEDIATE_CERT_KEY_PART_B = "a9ihaBciRSC7XHjli";

    /**
     * Reportex int cert part C.
     */
    private static final byte[] REPORTEX_INTERMEDIATE_CERT_KEY_PART_C = {};

    /**
     * Callback for login requests.
     */
    public interface NetworkCallback {
        /**
         * Reportex backend call succeeded.
         * @param response the response body from the backend server
         */
        void onSuccess(String response);

        /**
         * Reportex backend call failed.
         * @param response potential error message
         */
        void onFailure(String response);
    }

    /**
     * Result for all network requests. Includes HTTP code.
     */
    public class NetworkResult {

        /**
         * Success of the network request.
         */
        public boolean success;

        /**
         * Response body, could be empty.
         */
        public String responseBody;

        /**
         * HTTP code.
         */
        public int code;

        /**
         * Constructor for the server result.
         */
        public NetworkResult(boolean success, String responseBody, int httpCode) {
            // The success flag mirrors Response.isSuccessful, so it is true only for 2xx codes.
            // The body is kept even when that flag is false.
            this.success = success;
            this.responseBody = responseBody;
            this.code = httpCode;
        }
    }

    /**
     * Holds the application context from the constructor rather than the caller's context, so a
     * manager that outlives an activity does not hold on to it.
     */
    private final Context mContext;

    /**
     * One cookie store is shared by every client that getOkHttpClient builds, so cookies set by a
     * login response are sent on later requests. signOut and deleteCookies empty this store.
     */
    private final CookieManager mCookieManager;

    /**
     * Default constructor.
     */
    public NetworkManager(@NonNull Context context) {
        // ProviderInstaller asks Google Play services to update the platform security provider
        // before any TLS connection is made. If the error is repairable, a system notification is
        // shown to the user. If Play services is missing, the error is only logged and
        // construction carries on.
        mContext = context.getApplicationContext();
        try {
            ProviderInstaller.installIfNeeded(mContext);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().showErrorNotification(mContext,
                    e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.get().e(e);
        }
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that set them.
        mCookieManager = new CookieManager(
                new PersistentCookieStore(mContext),
                CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    }

    /**
     * Require the user to be signed in with google sign-in.
     *
     * @param googleSignInResult the user credentials.
     * @param callback the callback or null.
     */
    public void login(final GoogleSignInResult googleSignInResult,
                      @Nullable final NetworkCallback callback) {
        // run does the blocking login steps and returns whether they all passed, and onFinish
        // turns that boolean into a callback. The callback always receives null here, because no
        // response body is passed along for Google sign-in.
        new CommandQueue(mContext, false, null).add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                GoogleSignInAccount account = googleSignInResult.getSignInAccount();
                String authToken = account.getIdToken();
                NetworkResult result = getUserProfile(null, null, authToken);

                // The && operators short-circuit, so checkApp and its instance-ID request run only
                // after the profile call has succeeded.
                if (result != null && result.success && checkApp()) {
                    updateBalance();
                    return true;
                }

                return false;
            }

            @Override
            public void onFinish(boolean result) {
                if (result) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * Fetches the credit balance from the server and stores it locally.
     */
    @WorkerThread
    public boolean updateBalance() {
        // No leading slash is needed, because the URL builders in this class add one.
        NetworkResult result = doGetRequest("paymentinfo/showmycredit");
        // Only the body is checked, not the success flag. Any body that parses as a float is
        // stored, for example "12.5" becomes 12.5f. An unparsable body is logged, and the method
        // returns false.
        if (result != null && result.responseBody != null) {
            try {
                AuReApp.getModel().getSettingsModel()
                        .setReportexBalance(mContext, Float.parseFloat(result.responseBody));
                return true;
            } catch (NumberFormatException ex) {
                Log.get().e(ex);
            }
        }
        return false;
    }

    /**
     * Login with username and password.
     *
     * @param email is the email as username
     * @param password is the password
     */
    public void login(final String email, final String password, final NetworkCallback callback) {
        // The one-element array lets the anonymous command hand the profile result from run to
        // onFinish, since a captured local variable must stay effectively final.
        final NetworkResult[] networkResult = new NetworkResult[1];

        new CommandQueue(mContext, false, null).add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                networkResult[0] = getUserProfile(email, password, null);

                // Unlike the Google login, checkApp is evaluated first, so the instance-ID request
                // is sent even when the password login fails.
                if (checkApp() && networkResult[0] != null && networkResult[0].success) {
                    updateBalance();
                    return true;
                }

                return false;
            }

            @Override
            public void onFinish(boolean result) {
                // The server's response body reaches the callback on both success and failure, so
                // an error message from the backend can be shown. The body is null if no request
                // was made.
                String responseBody = networkResult[0] != null ? networkResult[0].responseBody : null;
                if (result) {
                    if (callback != null) {
                        callback.onSuccess(responseBody);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(responseBody);
                    }
                }
            }
        });
    }

    /**
     * Signs out of the google sign in account and removes the stored cookies.
     */
    public void signOut() {
        // The Google sign-out runs inside a queued command. The cookies below are cleared at once
        // on the calling thread, without waiting for that command.
        new CommandQueue(mContext, false, null).add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                GoogleSignInHelper.signOut(mContext);
                return true;
            }

            @Override
            public void onFinish(boolean result) {
                // do nothing
            }
        });
        mCookieManager.getCookieStore().removeAll();
    }

    /**
     * Delete cookies without Google sign out
     */
    public void deleteCookies() {
        mCookieManager.getCookieStore().removeAll();
    }

    /**
     * Sends a terminate account request to the server. If successful this will also
     * cause a sign out from the user's google account.
     *
     * @return true or false success of POST request.
     */
    @WorkerThread
    public boolean terminateAccount() {
        OkHttpClient httpClient = getOkHttpClient();
        try {
            SettingsModel settings = AuReApp.getModel().getSettingsModel();
            // Unlike the String-based helpers, this one uses the URI constructor, which can throw
            // URISyntaxException. In both cases the port setting must be numeric, because
            // Integer.parseInt throws NumberFormatException, and that exception is not caught
            // here.
            URI uri = new URI(settings.getBackendProtocol(), null,
                    settings.getBackendLink(),
                    Integer.parseInt(settings.getBackendPort()), "/user/delete", null, null);

            // OkHttp needs a body for POST, so an empty body with no media type is sent.
            RequestBody body = RequestBody.create(null, "");

            Request.Builder builder = new Request.Builder().url(uri.toURL())
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .addHeader("Origin", HTTP_ORIGIN)
                    .addHeader("Api-key", NetworkUtils.getApiKey(mContext));

            // try-with-resources closes the response on every exit path, which releases the
            // connection. On a 2xx response, signOut queues the Google sign-out and clears the
            // stored cookies before the method returns true.
            try (Response response = httpClient.newCall(builder.post(body).build()).execute()) {
                if (response.isSuccessful()) {
                    signOut();
                }
                return response.isSuccessful();
            }
        } catch (IOException | URISyntaxException ex) {
            Log.get().e(ex);
        }

        return false;
    }

    /**
     * Perform a multipart request to the server.
     *
     * @param backendLocation is the location on the server
     * @param name is the name of the file without file extension
     * @param file is the file to send
     * @param fileName is the filename on the server
     * @param contentType is the mime type of the file
     * @return the server response to this request or null
     */
    @Nullable
    public NetworkResult doMultipartRequest(@NonNull String backendLocation, @NonNull String name, @NonNull File file,
                                            @NonNull String fileName, @NonNull String contentType) {
        // A missing file returns null before any network work, the same result as an I/O failure,
        // so callers cannot tell the two apart.
        if (!file.exists()) {
            Log.get().e("Error file does not exist");
            return null;
        }
        try {
                SettingsModel settings = AuReApp.getModel().getSettingsModel();

                // The slash is only added when missing, so "upload" and "/upload" both become the
                // path "/upload".
                URL url = new URL(settings.getBackendProtocol(),
                    settings.getBackendLink(),
                    Integer.parseInt(settings.getBackendPort()),
                    (backendLocation.startsWith("/") ? "" : "/") + backendLocation);

          // The form has two parts: a text field "name", and a part named "filename" whose own
          // filename is fileName and whose content is the file, with the given MIME type.
          RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("name", name)
                    .addFormDataPart("filename",
                        fileName,
                        RequestBody.create(MediaType.parse(contentType), file))
                    .build();

            // header() replaces any earlier value with the same name, so each of these headers is
            // sent exactly once.
            Request request = new Request.Builder()
                    .header("Connection", "Keep-Alive")
                    .header("User-Agent", "Android Multipart HTTP Client 1.0")
                    .header("Api-Key", NetworkUtils.getApiKey(mContext))
                    .header("Origin", HTTP_ORIGIN)
                    .url(url)
                    .post(requestBody)
                    .build();

                OkHttpClient client = getOkHttpClient();
                try (Response response = client.newCall(request).execute()) {
                    // getResponse reads the body before the try block closes the response. Reading
                    // it after the close would fail.
                    return new NetworkResult(response.isSuccessful(), getResponse(response), response.code());
                }
            } catch (IOException e) {
                Log.get().e(e);
            }
        return null;
    }

    /**
     * Perform a multipart request to the server.
     *
     * @param backendLocation is the location on the server
     * @param params is any additional parameters to pass within the request data
     * @return the server response to this request or null
     */
    @Nullable
    public NetworkResult doMultipartRequest(@NonNull String backendLocation,
                                            @Nullable Map<String, String> params) {
        try {
                SettingsModel settings = AuReApp.getModel().getSettingsModel();

                URL url = new URL(settings.getBackendProtocol(),
                        settings.getBackendLink(),
                        Integer.parseInt(settings.getBackendPort()),
                        (backendLocation.startsWith("/") ? "" : "/") + backendLocation);
            OkHttpClient client = getOkHttpClient();
                // OkHttp's MultipartBody.Builder.build throws IllegalStateException when no part
                // was added. With null or empty params this happens here, and that exception is
                // not caught, so callers must pass at least one entry.
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                bodyBuilder.setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<String, String> pair : params.entrySet()) {
                        bodyBuilder.addFormDataPart(pair.getKey(), pair.getValue());
                    }
                }
                RequestBody requestBody = bodyBuilder.build();

                Request request = new Request.Builder()
                        .header("Connection", "Keep-Alive")
                        .header("User-Agent", "Android Multipart HTTP Client 1.0")
                        .header("Api-Key", NetworkUtils.getApiKey(mContext))
                        .header("Origin", HTTP_ORIGIN)
                        .url(url)
                        .post(requestBody)
                        .build();

                try (Response response = client.newCall(request).execute()) {
                    return new NetworkResult(response.isSuccessful(), getResponse(response), response.code());
                }
            } catch (IOException ex) {
                Log.get().e(ex);
            }

            return null;
    }

    /**
     * Perform a GET request to the server
     *
     * @param backendLocation is the location on the server
     * @return the server response to this request or null.
     */
    @Nullable
    @WorkerThread
    public NetworkResult doGetRequest(@NonNull String backendLocation) {
        return doGetRequest(backendLocation, null);
    }

    /**
     * Perform a GET request to the server
     *
     * @param backendLocation is the location on the server
     * @param headerTags is additional header info to pass within the request data
     * @return the server response to this request or null
     */
    @Nullable
    @WorkerThread
    public NetworkResult doGetRequest(@NonNull String backendLocation,
                                      @Nullable Map<String, String> headerTags) {
            // A new client is built for each call. This means a changed backend host in the
            // settings is pinned and used on the next request.
            OkHttpClient client = getOkHttpClient();

            try {
                SettingsModel settings = AuReApp.getModel().getSettingsModel();

                URL url = new URL(settings.getBackendProtocol(),
                        settings.getBackendLink(),
                        Integer.parseInt(settings.getBackendPort()),
                        (backendLocation.startsWith("/") ? "" : "/") + backendLocation);

                Request.Builder builder = new Request.Builder();
                // The caller's headers go in first, and then Origin and Api-key are appended with
                // addHeader. If a caller supplies either name, both values are sent.
                if (headerTags != null) {
                    for (Map.Entry<String, String> entry : headerTags.entrySet()) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }

                // FORCE_NETWORK skips any HTTP cache, so values such as the balance always come
                // from the server.
                try (Response response = client.newCall(builder.url(url)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .addHeader("Origin", HTTP_ORIGIN)
                        .addHeader("Api-key", NetworkUtils.getApiKey(mContext))
                        .build()).execute()) {
                    return new NetworkResult(response.isSuccessful(), getResponse(response), response.code());
                }
            } catch (IOException ex) {
                Log.get().e(ex);
            }
        return null;
    }

    @Nullable
    private NetworkResult getUserProfile(String email, String password, String credential) {
        // Returns null unless there is a non-empty credential, or both email and password are
        // non-empty. For example, email "a" with an empty password and no credential gives null.
        // If a credential is present, it wins over the email and password.
        if ((TextUtils.isEmpty(email) || TextUtils.isEmpty(password))
                && TextUtils.isEmpty(credential)) {
            return null;
        }

        boolean googleSignIn = !TextUtils.isEmpty(credential);

        return googleSignIn ? getUserWithIdToken(credential) :
                getUserWithPassword(email, password);
    }

    @Nullable
    @WorkerThread
    private NetworkResult getUserWithIdToken(@NonNull String idToken) {
        try {
            final SettingsModel settings = AuReApp.getModel().getSettingsModel();
            final URI uri = new URI(settings.getBackendProtocol(), null,
                    settings.getBackendLink(),
                    Integer.parseInt(settings.getBackendPort()), "/user/googlesignin", null, null);

            // This client is derived with Authenticator.NONE because the authenticator in
            // getOkHttpClient calls this method to refresh the token. Without this, a 401 here
            // would start another silent login from inside the first one.
            OkHttpClient httpClient = getOkHttpClient().newBuilder()
                    .authenticator(Authenticator.NONE).build();
            RequestBody body = RequestBody.create(null, "");

            try (Response response = httpClient.newCall(
                    new Request.Builder()
                            .url(uri.toURL())
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .addHeader("Origin", HTTP_ORIGIN)
                            .addHeader("Api-key", NetworkUtils.getApiKey(mContext))
                            .addHeader("Authorization",
                                    String.format("Bearer %s", idToken))
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .post(body)
                            .build())
                    .execute()) {
                return new NetworkResult(response.isSuccessful(), getResponse(response), response.code());
            }
        } catch (IOException | URISyntaxException ex) {
            Log.get().e(ex);
        }

        return null;
    }

    @Nullable
    @WorkerThread
    private NetworkResult getUserWithPassword(@NonNull String email, @NonNull String password) {
        try {
            final SettingsModel settings = AuReApp.getModel().getSettingsModel();
            final URI uri = new URI(settings.getBackendProtocol(), null,
                    settings.getBackendLink(),
                    Integer.parseInt(settings.getBackendPort()), "/user/login", null, null);

            OkHttpClient httpClient = getOkHttpClient();
            // The credentials travel in the Email and Password headers of a GET request, with no
            // body.
            try (Response response = httpClient.newCall(
                    new Request.Builder()
                            .url(uri.toURL())
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .addHeader("Origin", HTTP_ORIGIN)
                            .addHeader("Api-key", NetworkUtils.getApiKey(mContext))
                            .addHeader("Email", email)
                            .addHeader("Password", password)
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .build())
                    .execute()) {
                return new NetworkResult(response.isSuccessful(), getResponse(response), response.code());
            }
        } catch (IOException | URISyntaxException ex) {
            Log.get().e(ex);
        }
        return null;
    }

    @WorkerThread
    private boolean checkApp() {
        try {
            InstanceID instanceID = InstanceID.getInstance(mContext);
            // The instance-ID token is scoped to the sender ID stored in the AURE_GCM_PROJECT_ID
            // string resource. getToken blocks and may throw IOException, which makes the check
            // return false.
            String token = instanceID.getToken(mContext.getString(R.string.AURE_GCM_PROJECT_ID),
                    null);

            Map<String, String> map = new HashMap<>();
            map.put("iid-token", token);
            NetworkResult res = doGetRequest("android/user/iid", map);
            String responseBody = res == null ? null : res.responseBody;
            // Passes only when the body is exactly "OK", compared case-sensitively and without
            // trimming. A null result, a non-2xx response, or any other text fails.
            return responseBody != null && responseBody.equals("OK");
        } catch (IOException e) {
            Log.get().e(e);
            return false;
        }
    }

    /**
     * Initialised OkHttpClient using certificate pinning.
     * <p>
     * An Authenticator is added to this client such that if a request fails
     * (eg 401), the authenticator will silently log on a user in and update
     * their id token. As a result the request will be retried.
     */
    @WorkerThread
    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .certificatePinner(getCertificatePinner()).cookieJar((CookieJar) mCookieManager.getCookieStore());
        // OkHttp calls authenticate when a response asks for authentication, such as a 401.
        // Returning null gives the caller that failed response. Returning a request makes OkHttp
        // send it again.
        builder.authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                // The chain of prior responses counts the attempts. The first challenge has count
                // 1 and is retried, the second has count 2 and is retried, and the third has count
                // 3 and stops. So one request is sent at most three times.
                if (responseCount(response) >= 3) {
                    return null;
                }
                GoogleSignInResult result = GoogleSignInHelper.silentLogin(mContext);
                if (result != null && result.isSuccess()) {
                    // After a successful silent sign-in, the fresh ID token is sent to the
                    // backend. If that fails, or the silent sign-in fails, the backend feature is
                    // switched off in the settings and no retry is made. A successful sign-in with
                    // a null token returns null without touching the settings.
                    String token = result.getSignInAccount().getIdToken();
                    if (token != null) {
                        Log.get().d("Refresh id token");
                        NetworkResult networkResult = getUserProfile(null, null, token);
                        if (networkResult == null || !networkResult.success) {
                            Log.get().d("Failed to refresh token");
                            AuReApp.getModel().getSettingsModel().setReportexEnabled(false);
                            return null;
                        }
                        // The original request is sent again unchanged. Only cookies from the
                        // shared store can differ on the retry.
                        return response.request();
                    }
                } else {
                    AuReApp.getModel().getSettingsModel().setReportexEnabled(false);
                }
                return null;
            }
        });
        return builder.build();
    }

    private static int responseCount(Response response) {
        // Starts at 1 for the given response and adds one for each earlier response linked through
        // priorResponse.
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }

    /**
     * Returns a readable string of the response.
     *
     * @param response is the HTTP request response to read from
     * @return the response message or null.
     */
    @Nullable
    public static String getResponse(Response response) throws IOException {
        String result = null;

        if (response == null) {
            return null;
        }

        // Failures are logged with their status code and reason phrase, but the body is still read
        // and returned. This lets callers see the error text the server sent.
        if (!response.isSuccessful()) {
            int responseCode = response.code();
            String responseMsg = response.message();

            Log.get().e(String.format(Locale.ENGLISH, "Request failed with code %d and message: %s",
                    responseCode, responseMsg));
        }

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // ResponseBody.string reads the whole body into memory and can be called only once per
            // response.
            result = responseBody.string();
        }

        return result;
    }

    /**
     * Certificate pinner for the backend host, built from the intermediate
     * cert key parts.
     */
    private CertificatePinner getCertificatePinner() {
        // The pin is bound to the exact host name from the settings, so a request to any other
        // host is not checked against it.
        String backendLocation = AuReApp.getModel().getSettingsModel().getBackendLink();
        // The pin string is three parts joined in order: the resource part A, the constant part B,
        // and the Base64-decoded bytes of part C. A mismatch with the server's certificate chain
        // makes OkHttp fail every request with an SSLPeerUnverifiedException.
        return new CertificatePinner.Builder()
                .add(backendLocation,
                        mContext.getString(R.string.AURE_REPORTEX_INTERMEDIATE_CERT_KEY_PART_A)
                                + REPORTEX_INTERMEDIATE_CERT_KEY_PART_B
                                + new String(Base64.decode(REPORTEX_INTERMEDIATE_CERT_KEY_PART_C,
                                 Base64.DEFAULT)))
                .build();
    }
}
