// Stand-in for the game platform's backend (a game's server, not rebuilt): a small HTTP server (JDK httpserver
// + Gson) holding accounts, sessions, friends and friend requests, messages, pending credits, balances and
// bundles in memory, with its games and bundles read from games.json. It answers each POST /api/<endpoint>
// that the SDK's RequestManager makes with {"status": ..., "message": ...}, computed from what was sent.
// Run on its own: mvn -q compile exec:java -Dexec.mainClass=com.galdano.backend.GaldanoBackend (port 8765, as the manifest's apiUrl says)
package com.galdano.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class GaldanoBackend implements HttpHandler {
    public static final int DEFAULT_PORT = 8765;
    static final int OK = 200, BAD_REQUEST = 400, UNAUTHORIZED = 401, NOT_ENOUGH_BALANCE = 402, NOT_FOUND = 404, EXISTS = 409;
    static final long SESSION_MILLIS = 24 * 60 * 60 * 1000L;
    /** New accounts get these credits pending, to be transferred to their balance. */
    static final long WELCOME_CREDITS = 50;

    public static class Account {
        public final String nickname, email, password;
        public long balance;
        public long pendingCredits = WELCOME_CREDITS;
        public String pendingTransaction = "tx-" + UUID.randomUUID();
        public final Set<String> friends = new TreeSet<String>(), requests = new TreeSet<String>();
        public final Set<Integer> games = new TreeSet<Integer>();
        public final List<JsonObject> messages = new ArrayList<JsonObject>();
        public final List<JsonElement> purchases = new ArrayList<JsonElement>();

        Account(String nickname, String email, String password) {
            this.nickname = nickname;
            this.email = email;
            this.password = password;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<Integer, JsonObject> games = new LinkedHashMap<Integer, JsonObject>();
    private final JsonArray bundles;
    public final Set<String> devices = new TreeSet<String>();
    private HttpServer server;

    public GaldanoBackend() {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                GaldanoBackend.class.getResourceAsStream("games.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement game : data.getAsJsonArray("games")) {
            games.put(game.getAsJsonObject().get("id").getAsInt(), game.getAsJsonObject());
        }
        bundles = data.getAsJsonArray("bundles");
    }

    /** Starts serving on this machine's loopback address. */
    public GaldanoBackend start(int port) throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new GaldanoBackend().start(port);
        System.out.println("Galdano backend stand-in on http://127.0.0.1:" + port + "/api/");
    }

    public synchronized Account addAccount(String nickname, String email, String password) {
        Account account = new Account(nickname, email, password);
        accounts.put(nickname, account);
        return account;
    }

    public synchronized Account account(String nickname) {
        return accounts.get(nickname);
    }

    public synchronized void befriend(String a, String b) {
        accounts.get(a).friends.add(b);
        accounts.get(b).friends.add(a);
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        JsonObject reply;
        try {
            JsonObject in = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            reply = answer(exchange.getRequestURI().getPath().substring("/api/".length()), in);
        } catch (RuntimeException e) {
            reply = reply(BAD_REQUEST, "Bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JsonObject reply(int status, Object message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (message instanceof JsonElement) {
            reply.add("message", (JsonElement) message);
        } else {
            reply.addProperty("message", String.valueOf(message));
        }
        return reply;
    }

    private static String text(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int number(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    /** The reply to one call, as served over HTTP. */
    public synchronized JsonObject answer(String endpoint, JsonObject in) {
        switch (endpoint) {
            case "user/signin": return signIn(in);
            case "user/signup": return signUp(in);
            case "user/validate-username": return validateUsername(in);
            case "user/validate-email":
                return byEmail(text(in, "email")) != null ? reply(EXISTS, "This email is already registered") : reply(OK, "Email available");
            case "user/recover-password":
                return byEmail(text(in, "email")) != null ? reply(OK, "Recovery instructions sent to " + text(in, "email"))
                        : reply(NOT_FOUND, "No account with this email");
            case "community/search": {
                Account found = accounts.get(text(in, "nickname"));
                return found != null ? reply(OK, user(found, false)) : reply(NOT_FOUND, "User not found");
            }
            case "games/detail": return gameDetail(number(in, "id"));
            case "devices/register":
                if (text(in, "deviceId") == null) return reply(BAD_REQUEST, "A device id is needed");
                devices.add(text(in, "deviceId"));
                return reply(OK, "Device registered");
            default:
                break;
        }
        String nickname = sessions.get(text(in, "token"));
        if (nickname == null) {
            return reply(UNAUTHORIZED, "Your session has expired, please sign in again");
        }
        return signedIn(endpoint, accounts.get(nickname), in);
    }

    private JsonObject signedIn(String endpoint, Account me, JsonObject in) {
        String other = text(in, "nickname");
        Account them = other != null ? accounts.get(other) : null;
        switch (endpoint) {
            case "user/get":
                if (other == null) return reply(OK, user(me, true));
                return them != null ? reply(OK, user(them, false)) : reply(NOT_FOUND, "User not found");
            case "friends/list":
                if (them == null) return reply(NOT_FOUND, "User not found");
                return reply(OK, page(users(them.friends), number(in, "limit"), number(in, "page")));
            case "friends/by-game": {
                List<String> playing = new ArrayList<String>();
                for (String friend : me.friends) {
                    if (accounts.get(friend).games.contains(number(in, "id"))) playing.add(friend);
                }
                return reply(OK, page(users(playing), number(in, "limit"), number(in, "page")));
            }
            case "friends/pending":
                return reply(OK, page(users(me.requests), number(in, "limit"), number(in, "page")));
            case "friends/to-invite": {
                JsonArray xplayers = new JsonArray();
                for (String friend : me.friends) {
                    if (!accounts.get(friend).games.contains(number(in, "gameId"))) xplayers.add(user(accounts.get(friend), false));
                }
                return reply(OK, xplayers);
            }
            case "friends/invite":
            case "messages/send": {
                if (them == null) return reply(NOT_FOUND, "User not found");
                JsonObject message = new JsonObject();
                message.addProperty("from", me.nickname);
                JsonObject game = games.get(number(in, "gameId"));
                message.addProperty("subject", endpoint.equals("friends/invite") ? "Play " + (game != null ? game.get("title").getAsString() : "with me") : text(in, "subject"));
                message.addProperty("content", text(in, "content"));
                them.messages.add(message);
                return reply(OK, "Sent to " + other);
            }
            case "community/send-request":
                if (them == null) return reply(NOT_FOUND, "User not found");
                if (me.friends.contains(other) || them == me) return reply(BAD_REQUEST, "You are already friends");
                them.requests.add(me.nickname);
                return reply(OK, "Friend request sent to " + other);
            case "community/confirm-request":
                if (!me.requests.remove(other)) return reply(NOT_FOUND, "No friend request from " + other);
                befriend(me.nickname, other);
                return reply(OK, "You are now friends with " + other);
            case "community/reject-request":
                return me.requests.remove(other) ? reply(OK, "Friend request rejected") : reply(NOT_FOUND, "No friend request from " + other);
            case "community/unfriend":
                if (!me.friends.remove(other)) return reply(NOT_FOUND, "You are not friends with " + other);
                them.friends.remove(me.nickname);
                return reply(OK, "You are no longer friends with " + other);
            case "notifications/menu": return menuNotifications(me);
            case "credits/pending": {
                JsonObject pending = new JsonObject();
                pending.addProperty("credits", me.pendingCredits);
                pending.addProperty("transactionId", me.pendingTransaction);
                return reply(OK, pending);
            }
            case "credits/transfer":
                if (me.pendingTransaction == null || !me.pendingTransaction.equals(text(in, "transactionId"))) {
                    return reply(NOT_FOUND, "No pending credits for this transaction");
                }
                me.balance += me.pendingCredits;
                me.pendingCredits = 0;
                me.pendingTransaction = null;
                return reply(OK, String.valueOf(me.balance));
            case "bundles/list": return reply(OK, bundles);
            case "bundles/buy": {
                JsonObject bundle = bundle(number(in, "bundleId"));
                if (bundle == null) return reply(NOT_FOUND, "Bundle not found");
                long credits = bundle.get("credits").getAsLong();
                if (me.balance < credits) return reply(NOT_ENOUGH_BALANCE, "Not enough balance for " + bundle.get("name").getAsString());
                me.balance -= credits;
                return reply(OK, String.valueOf(me.balance));
            }
            case "bundles/log-purchase":
                me.purchases.add(in.get("purchaseLog"));
                return reply(OK, "Purchase logged");
            case "push/test": return reply(OK, "Test push sent to " + me.nickname);
            default: return reply(NOT_FOUND, "Unknown endpoint " + endpoint);
        }
    }

    private JsonObject signIn(JsonObject in) {
        String name = text(in, "username");
        Account account = accounts.containsKey(name) ? accounts.get(name) : byEmail(name);
        if (account == null) return reply(NOT_FOUND, "This account does not exist");
        if (!account.password.equals(text(in, "password"))) return reply(UNAUTHORIZED, "Wrong username or password");
        account.games.add(number(in, "gameId"));
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.nickname);
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.addProperty("expiration", System.currentTimeMillis() + SESSION_MILLIS);
        session.add("user", user(account, true));
        return reply(OK, session);
    }

    private JsonObject signUp(JsonObject in) {
        String nickname = text(in, "username"), email = text(in, "email"), password = text(in, "password");
        if (nickname == null || email == null || password == null) return reply(BAD_REQUEST, "Username, email and password are needed");
        if (accounts.containsKey(nickname) || byEmail(email) != null) return reply(EXISTS, "An account with this username or email already exists");
        addAccount(nickname, email, password);
        return reply(OK, "Account created: please confirm your email");
    }

    private JsonObject validateUsername(JsonObject in) {
        String nickname = text(in, "username");
        if (!accounts.containsKey(nickname)) return reply(OK, "Username available");
        JsonArray suggested = new JsonArray();
        for (int i = 1; suggested.size() < 3; i++) {
            if (!accounts.containsKey(nickname + i)) suggested.add(nickname + i);
        }
        JsonObject suggestion = new JsonObject();
        suggestion.add("suggested", suggested);
        return reply(EXISTS, suggestion);
    }

    private JsonObject gameDetail(int id) {
        JsonObject game = games.get(id);
        if (game == null) return reply(NOT_FOUND, "Game not found");
        JsonObject detail = game.deepCopy();
        int players = 0;
        for (Account account : accounts.values()) {
            if (account.games.contains(id)) players++;
        }
        detail.addProperty("totalPlayers", players);
        return reply(OK, detail);
    }

    /** Item -10 follows the newest game, -12 (LinX) the friend requests, 1 the messages. */
    private JsonObject menuNotifications(Account me) {
        JsonObject notifications = new JsonObject();
        int newest = 0;
        for (int id : games.keySet()) newest = Math.max(newest, id);
        notifications.addProperty("gameId", newest);
        notifications.addProperty("linx", me.requests.size());
        JsonObject messages = new JsonObject();
        messages.addProperty("id", 1);
        messages.addProperty("lastId", me.messages.size());
        messages.addProperty("notReadCount", me.messages.size());
        JsonArray items = new JsonArray();
        items.add(messages);
        notifications.add("menuItemNotifications", items);
        return reply(OK, notifications);
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(String.valueOf(email))) return account;
        }
        return null;
    }

    private JsonObject bundle(int id) {
        for (JsonElement bundle : bundles) {
            if (bundle.getAsJsonObject().get("id").getAsInt() == id) return bundle.getAsJsonObject();
        }
        return null;
    }

    private JsonObject user(Account account, boolean own) {
        JsonObject user = new JsonObject();
        user.addProperty("nickname", account.nickname);
        if (own) {
            user.addProperty("email", account.email);
            user.addProperty("balance", account.balance);
        }
        return user;
    }

    private JsonArray users(Iterable<String> nicknames) {
        JsonArray users = new JsonArray();
        for (String nickname : nicknames) users.add(user(accounts.get(nickname), false));
        return users;
    }

    /** One page of a list: previous and next are page numbers, -1 where there is none. */
    private static JsonObject page(JsonArray all, int limit, int page) {
        limit = limit > 0 ? limit : all.size() + 1;
        JsonArray friends = new JsonArray();
        for (int i = page * limit; i < Math.min(all.size(), (page + 1) * limit); i++) friends.add(all.get(i));
        JsonObject list = new JsonObject();
        list.addProperty("friendsNumber", all.size());
        list.addProperty("previous", page > 0 ? page - 1 : -1);
        list.addProperty("next", (page + 1) * limit < all.size() ? page + 1 : -1);
        list.add("friends", friends);
        return list;
    }
}
