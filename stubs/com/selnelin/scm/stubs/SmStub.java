/*
 * Stand-in for the app's backend, sm.php, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the app's POSTs at /mobile/sm/sm.php from the accounts in a data file
 * (stubs/sm-data.json). Point the app at it with the system property scm.server=<url()>.
 */
package com.selnelin.scm.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SmStub {

    private final JSONObject data;
    private final PrintStream deliveries;
    private final HttpServer server;

    /**
     * @param dataFile   the accounts, their scenarios and procedures
     * @param deliveries where each delivery of a scenario to an endpoint is written, a line each
     */
    public SmStub(Path dataFile, PrintStream deliveries) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        this.deliveries = deliveries;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobile/sm/sm.php", this::handle);
        server.start();
    }

    /** The server's scheme, host and port, for the scm.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply = status(400, "Only POST is served");
            } else {
                reply = answer(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
        } catch (JSONException e) {
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private JSONObject answer(Map<String, String> form) throws JSONException {
        String username = form.getOrDefault("username", "");
        JSONObject account = find(data.getJSONArray("accounts"), "username", username);
        if (account == null) {
            return status(401, "Unknown user " + username);
        }
        if (!account.getString("password").equals(form.get("password"))) {
            return status(401, "Wrong password for " + username);
        }
        if (!account.getString("account_hash").equals(form.get("account_hash"))) {
            return status(401, "Wrong account key for " + username);
        }
        String command = form.getOrDefault("command", "");
        switch (command) {
            case "login":
                return login(account);
            case "show_procedures":
                return showProcedures(account);
            case "send_scenario":
                return sendScenario(account, form);
            default:
                return status(400, "Unknown command " + command);
        }
    }

    private static JSONObject login(JSONObject account) throws JSONException {
        JSONArray scenarios = new JSONArray();
        JSONArray own = account.getJSONArray("scenarios");
        for (int i = 0; i < own.length(); i++) {
            JSONObject scenario = own.getJSONObject(i);
            scenarios.put(new JSONObject()
                    .put("id", scenario.getString("id"))
                    .put("name", scenario.getString("name"))
                    .put("description", scenario.getString("description"))
                    .put("category", scenario.getString("category"))
                    .put("actions", scenario.getJSONArray("actions"))
                    .put("custom_variables", scenario.getJSONArray("custom_variables")));
        }
        return new JSONObject().put("status", 200).put("stage", new JSONObject().put("scenarios", scenarios));
    }

    private static JSONObject showProcedures(JSONObject account) throws JSONException {
        JSONArray procedures = account.getJSONArray("procedures");
        if (procedures.length() == 0) {
            return new JSONObject().put("status", 200).put("error_message", "No procedures for " + account.getString("username"));
        }
        return new JSONObject().put("status", 200).put("stage", new JSONObject().put("procedures", procedures));
    }

    private JSONObject sendScenario(JSONObject account, Map<String, String> form) throws JSONException {
        String scenarioId = form.getOrDefault("scenario_id", "");
        JSONObject scenario = find(account.getJSONArray("scenarios"), "id", scenarioId);
        if (scenario == null) {
            return status(400, "Unknown scenario " + scenarioId);
        }
        Set<String> unreachable = strings(data.getJSONArray("unreachable_endpoints"));
        String message = form.getOrDefault("custom_message", "");
        JSONArray actions = new JSONArray();
        JSONArray ownActions = scenario.getJSONArray("actions");
        for (int i = 0; i < ownActions.length(); i++) {
            JSONObject action = ownActions.getJSONObject(i);
            JSONArray services = new JSONArray();
            JSONArray endpoints = action.getJSONArray("endpoints");
            for (int j = 0; j < endpoints.length(); j++) {
                String endpoint = endpoints.getString(j);
                boolean reached = !unreachable.contains(endpoint);
                if (reached) {
                    deliveries.println("delivered scenario=" + scenario.getString("name") + " action=" + action.getString("name")
                            + " endpoint=" + endpoint + " message=" + message + " lat=" + form.get("lat") + " lon=" + form.get("lon"));
                }
                services.put(new JSONObject().put("service_name", endpoint).put("status", reached ? "Complete." : "Unreachable."));
            }
            actions.put(new JSONObject().put("action_name", action.getString("name")).put("services", services));
        }
        JSONArray procedures = new JSONArray();
        Set<String> named = strings(scenario.getJSONArray("procedures"));
        JSONArray ownProcedures = account.getJSONArray("procedures");
        for (int i = 0; i < ownProcedures.length(); i++) {
            if (named.contains(ownProcedures.getJSONObject(i).getString("name"))) {
                procedures.put(ownProcedures.getJSONObject(i));
            }
        }
        return new JSONObject().put("status", 200)
                .put("success_message", scenario.getString("name") + " sent")
                .put("stage", new JSONObject()
                        .put("scenario_name", scenario.getString("name"))
                        .put("actions", actions)
                        .put("procedures", procedures));
    }

    /** The object in the array whose key has the value, or null. */
    private static JSONObject find(JSONArray objects, String key, String value) throws JSONException {
        for (int i = 0; i < objects.length(); i++) {
            if (objects.getJSONObject(i).getString(key).equals(value)) {
                return objects.getJSONObject(i);
            }
        }
        return null;
    }

    private static Set<String> strings(JSONArray array) throws JSONException {
        Set<String> strings = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }

    private static JSONObject status(int status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }
}
