/*
 * Each public call names an endpoint and the response class to build, then passes pairs of field
 * names and values to post. post builds the JSON body, records a Call in the shared calls list and
 * submits the work to a cached thread pool. The worker fills the response from the reply's status
 * and message, and posts it unless the call was cancelled in the meantime. cancelRequest marks
 * matching Calls and interrupts their futures. The first getInstance call fixes the application
 * context and the two meta-data values for the rest of the process.
 */
package com.galdano.sdk.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galdano.sdk.R;
import com.galdano.sdk.models.PurchaseLog;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.models.responses.*;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Talks to the platform's API (the application meta-data com.galdano.sdk.apiUrl). Each call runs
 * off the main thread, sends its values with the game id and, when signed in, the session token,
 * and posts one response event of its own type on the default EventBus. A failure posts the same
 * type with an error status and message. The tag a call is made under (or its endpoint) cancels
 * it: a cancelled call posts nothing.
 */
public class RequestManager {

    /**
     * Each endpoint is appended to apiUrl as it stands, so apiUrl must end with a path separator.
     */
    public static final String ENDPOINT_SIGN_IN = "user/signin";
    public static final String ENDPOINT_SIGN_UP = "user/signup";
    public static final String ENDPOINT_VALIDATE_USERNAME = "user/validate-username";
    public static final String ENDPOINT_VALIDATE_EMAIL = "user/validate-email";
    public static final String ENDPOINT_RECOVER_PASSWORD = "user/recover-password";
    public static final String ENDPOINT_GET_USER = "user/get";
    public static final String ENDPOINT_GET_GAME_DETAIL = "games/detail";
    public static final String ENDPOINT_GET_FRIENDS_BY_GAME = "friends/by-game";
    public static final String ENDPOINT_GET_PENDING_FRIEND_REQUESTS = "friends/pending";
    public static final String ENDPOINT_GET_FRIENDS_LIST = "friends/list";
    public static final String ENDPOINT_GET_FRIENDS_TO_INVITE = "friends/to-invite";
    public static final String ENDPOINT_INVITE_FRIEND = "friends/invite";
    public static final String ENDPOINT_SEND_MESSAGE = "messages/send";
    public static final String ENDPOINT_COMMUNITY_SEND_REQUEST = "community/send-request";
    public static final String ENDPOINT_COMMUNITY_CONFIRM_REQUEST = "community/confirm-request";
    public static final String ENDPOINT_COMMUNITY_REJECT_REQUEST = "community/reject-request";
    public static final String ENDPOINT_COMMUNITY_UNFRIEND = "community/unfriend";
    public static final String ENDPOINT_COMMUNITY_SEARCH = "community/search";
    public static final String ENDPOINT_GET_MENU_NOTIFICATIONS = "notifications/menu";
    public static final String ENDPOINT_GET_PENDING_CREDITS = "credits/pending";
    public static final String ENDPOINT_TRANSFER_PENDING_CREDITS = "credits/transfer";
    public static final String ENDPOINT_GET_BUNDLES = "bundles/list";
    public static final String ENDPOINT_PURCHASE_BUNDLE = "bundles/buy";
    public static final String ENDPOINT_LOG_PURCHASE = "bundles/log-purchase";
    public static final String ENDPOINT_REGISTER_DEVICE = "devices/register";
    public static final String ENDPOINT_TEST_PUSH = "push/test";

    /**
     * TAG_FRIENDS_PUBLIC and TAG_OWN_PROFILE change the response class in getFriendsList and
     * getUser; the other two tags take the default branch.
     */
    public static final String TAG_FRIENDS_PUBLIC = "TAG_FRIENDS_PUBLIC";
    public static final String TAG_FRIENDS_PRIVATE = "TAG_FRIENDS_PRIVATE";
    public static final String TAG_OWN_PROFILE = "TAG_OWN_PROFILE";
    public static final String TAG_PUBLIC_PROFILE = "TAG_PUBLIC_PROFILE";

    /**
     * RESPONSE_ERROR is also the status that post sets when the exchange fails or the reply has no
     * status.
     */
    public static final int RESPONSE_OK = 200;
    public static final int RESPONSE_BAD_REQUEST = 400;
    public static final int RESPONSE_UNAUTHORIZED = 401;
    public static final int RESPONSE_NOT_ENOUGH_BALANCE = 402;
    public static final int RESPONSE_ACCOUNT_NOT_EXISTS = 404;
    public static final int RESPONSE_ACOUNT_ALREADY_EXISTS = 409;
    public static final int RESPONSE_ERROR = 500;

    private static RequestManager instance;

    private final Context mContext;
    private final String apiUrl;
    private final String gameId;
    /**
     * Threads are created as needed, so many calls running at once do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Copy-on-write, so cancelRequest can remove entries while iterating and worker threads can
     * remove entries at the same time.
     */
    private final List<Call> calls = new CopyOnWriteArrayList<Call>();

    private static class Call {
        final String tag;
        final String endpoint;
        /**
         * Volatile because cancelRequest sets it on the caller's thread while the worker reads it
         * before posting.
         */
        volatile boolean cancelled;
        /**
         * Assigned only after submit returns, so a cancel that arrives before that only sets the
         * flag.
         */
        Future<?> future;

        Call(String tag, String endpoint) {
            this.tag = tag;
            this.endpoint = endpoint;
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }

    private RequestManager(Context context) {
        mContext = context;
        // A missing meta-data key gives null. A null gameId is sent as JSON null, and a null
        // apiUrl makes every URL start with the text null, so every call answers with the
        // request-failed error.
        apiUrl = ClientSettings.getStringMetadata(context, "com.galdano.sdk.apiUrl");
        gameId = ClientSettings.getStringMetadata(context, "com.galdano.sdk.gameId");
    }

    public void signIn(String username, String password, String tag) {
        post(tag, ENDPOINT_SIGN_IN, SignInResponse.class, "username", username, "password", password);
    }

    public void signUp(String username, String password, String email, String tag) {
        post(tag, ENDPOINT_SIGN_UP, SignUpResponse.class, "username", username, "password", password, "email", email);
    }

    public void validateUsername(String username, String email, String tag) {
        post(tag, ENDPOINT_VALIDATE_USERNAME, ValidateUsernameResponse.class, "username", username, "email", email);
    }

    public void validateEmail(String email, String tag) {
        post(tag, ENDPOINT_VALIDATE_EMAIL, ValidateEmailResponse.class, "email", email);
    }

    public void recoverPassword(String email, String tag) {
        post(tag, ENDPOINT_RECOVER_PASSWORD, RecoverPasswordResponse.class, "email", email);
    }

    public void getGameDetail(int id, String tag) {
        post(tag, ENDPOINT_GET_GAME_DETAIL, GameDetailResponse.class, "id", id);
    }

    public void getFriendsByGame(int id, int limit, int page, String tag) {
        post(tag, ENDPOINT_GET_FRIENDS_BY_GAME, FriendListPrivateResponse.class, "id", id, "limit", limit, "page", page);
    }

    public void getPendingFriendRequests(int limit, int page, String tag) {
        post(tag, ENDPOINT_GET_PENDING_FRIEND_REQUESTS, PendingFriendRequestsResponse.class, "limit", limit, "page", page);
    }

    /** TAG_FRIENDS_PUBLIC answers with a FriendListPublicResponse, any other tag with a private one. */
    public void getFriendsList(String nickname, int limit, int page, String tag) {
        post(tag, ENDPOINT_GET_FRIENDS_LIST, TAG_FRIENDS_PUBLIC.equals(tag) ? FriendListPublicResponse.class : FriendListPrivateResponse.class,
                "nickname", nickname, "limit", limit, "page", page);
    }

    public void getXplayersToInvite(String tag) {
        // Has no extra fields: the body carries only gameId and, when signed in, the token.
        post(tag, ENDPOINT_GET_FRIENDS_TO_INVITE, XplayersToInviteResponse.class);
    }

    public void inviteXplayer(String nickname, String tag) {
        post(tag, ENDPOINT_INVITE_FRIEND, InviteXplayerResponse.class, "nickname", nickname);
    }

    public void sendMessage(String nickname, String subject, String content, String tag) {
        post(tag, ENDPOINT_SEND_MESSAGE, SendMessageResponse.class, "nickname", nickname, "subject", subject, "content", content);
    }

    public void sendFriendRequest(String nickname, String tag) {
        post(tag, ENDPOINT_COMMUNITY_SEND_REQUEST, FriendRequestResponse.class, "nickname", nickname);
    }

    public void confirmFriendRequest(String nickname, String tag) {
        post(tag, ENDPOINT_COMMUNITY_CONFIRM_REQUEST, ConfirmFriendRequestResponse.class, "nickname", nickname);
    }

    public void rejectFriendRequest(String nickname, String tag) {
        post(tag, ENDPOINT_COMMUNITY_REJECT_REQUEST, RejectFriendRequestResponse.class, "nickname", nickname);
    }

    public void unfriend(String nickname, String tag) {
        post(tag, ENDPOINT_COMMUNITY_UNFRIEND, UnfriendResponse.class, "nickname", nickname);
    }

    public void searchUser(String nickname, String tag) {
        post(tag, ENDPOINT_COMMUNITY_SEARCH, SearchUserResponse.class, "nickname", nickname);
    }

    /** TAG_OWN_PROFILE (with no nickname) answers with a UserOwnProfileResponse, other tags with a UserProfileResponse. */
    public void getUser(String nickname, String tag) {
        post(tag, ENDPOINT_GET_USER, TAG_OWN_PROFILE.equals(tag) ? UserOwnProfileResponse.class : UserProfileResponse.class, "nickname", nickname);
    }

    public void getMenuNotifications(String tag) {
        post(tag, ENDPOINT_GET_MENU_NOTIFICATIONS, MenuNotificationsResponse.class);
    }

    public void getPendingCredits(String tag) {
        post(tag, ENDPOINT_GET_PENDING_CREDITS, PendingCreditsResponse.class);
    }

    public void transferPendingCredits(String transactionId, String tag) {
        post(tag, ENDPOINT_TRANSFER_PENDING_CREDITS, TransferPendingCreditsResponse.class, "transactionId", transactionId);
    }

    public void getBundles(String tag) {
        post(tag, ENDPOINT_GET_BUNDLES, GaldanoBundlesResponse.class);
    }

    public void purchaseBundle(int bundleId, String tag) {
        post(tag, ENDPOINT_PURCHASE_BUNDLE, PurchaseBundleResponse.class, "bundleId", bundleId);
    }

    public void logPurchase(PurchaseLog purchaseLog, String tag) {
        // Gson serialises the PurchaseLog object into a nested JSON value under purchaseLog.
        post(tag, ENDPOINT_LOG_PURCHASE, PurchaseLogResponse.class, "purchaseLog", purchaseLog);
    }

    public void registerDevice(String deviceId, String model, String tag) {
        post(tag, ENDPOINT_REGISTER_DEVICE, RegisterDeviceResponse.class, "deviceId", deviceId, "model", model);
    }

    public void testPush(String tag) {
        post(tag, ENDPOINT_TEST_PUSH, BaseResponse.class);
    }

    /** Cancels the calls made under this tag or to this endpoint. */
    public void cancelRequest(String tag) {
        for (Call call : calls) {
            // A tag equal to an endpoint cancels every call to that endpoint, whatever tag the
            // call was made under.
            if (call.tag.equals(tag) || call.endpoint.equals(tag)) {
                call.cancelled = true;
                // cancel(true) interrupts the worker, but it is the cancelled flag that keeps the
                // worker's result from being posted.
                if (call.future != null) call.future.cancel(true);
                calls.remove(call);
            }
        }
    }

    /**
     * Runs on the caller's thread up to submit; only the network exchange and the event post run
     * on the pool.
     */
    private void post(String tag, final String endpoint, final Class<? extends BaseResponse> type, Object... values) {
        final JsonObject body = new JsonObject();
        Gson gson = new Gson();
        // Values alternate between name and value: ("limit", 20, "page", 1) becomes
        // {"limit":20,"page":1}, and each name must be a String.
        for (int i = 0; i < values.length; i += 2) {
            body.add((String) values[i], gson.toJsonTree(values[i + 1]));
        }
        // Added after the caller's fields, so a caller field named gameId or token is overwritten
        // by these.
        body.addProperty("gameId", gameId);
        // When SessionManager has no instance or no session, the body has no token field.
        Session session = SessionManager.getInstance() != null ? SessionManager.getInstance().getSession() : null;
        if (session != null) {
            body.addProperty("token", session.getToken());
        }
        final Call call = new Call(tag, endpoint);
        // Recorded before submission, so a cancel issued right after this call still finds it.
        calls.add(call);
        call.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                BaseResponse response;
                try {
                    // Each response class needs a no-argument constructor, or nothing is posted
                    // for the call.
                    response = type.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                try {
                    JsonObject reply = exchange(endpoint, body);
                    JsonElement message = reply.get("message");
                    // A string message is passed as its text, an object or array as its JSON text,
                    // and a missing or null message as null. A missing status throws, which
                    // becomes the error response.
                    response.set(reply.get("status").getAsInt(), message == null || message.isJsonNull() ? null
                            : message.isJsonPrimitive() ? message.getAsString() : message.toString());
                } catch (Exception e) {
                    CLog.e("SdkLog", endpoint + ": " + e);
                    // Any failure, including timeouts, HTTP error codes and malformed JSON, yields
                    // status 500 with the generic message.
                    response.set(RESPONSE_ERROR, mContext.getString(R.string.error_request_failed));
                }
                // Removed whether or not it was cancelled, so the list holds only calls that are
                // still running.
                calls.remove(call);
                // EventBus hands the event to every subscriber of this response type, on the main
                // thread for onEventMainThread handlers.
                if (!call.cancelled) {
                    EventBus.getDefault().post(response);
                }
            }
        });
    }

    private JsonObject exchange(String endpoint, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + endpoint).openConnection();
        try {
            // Sets 15-second limits on connecting and on each read; a slow server ends in the
            // error response.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                // The reply must be a JSON object; an array or a primitive throws, which yields
                // the error response.
                return JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } finally {
            // Disconnect runs even when writing or parsing throws, which releases the connection.
            connection.disconnect();
        }
    }
}
