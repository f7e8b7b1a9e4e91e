package com.velvivo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Velvivo server, a game's server that can't be had here. It listens on
 * localhost at the port of the manifest's com.velvivo.sdk.ServerUrl and answers the SDK's requests
 * from what it holds and what it is sent: the game ids it was started with are enabled, a game's
 * badge number is the count of results reported for it, and each replay report spends a free
 * replay, else one stake of the player's balance.
 * Run alone: its main takes the enabled game ids.
 */
public class VelvivoServer {
  public static final int PORT = 8089;
  static final long STAKE_CENTS = 100;

  public final List<JSONObject> events = new CopyOnWriteArrayList<>();
  public final List<JSONObject> results = new CopyOnWriteArrayList<>();
  public final List<JSONObject> ongoingResults = new CopyOnWriteArrayList<>();

  private final List<String> enabledGameIds;
  private final HttpServer server;
  private long balanceCents = 500;
  private long freeReplays = 2;

  public VelvivoServer(String... enabledGameIds) throws IOException {
    this.enabledGameIds = Arrays.asList(enabledGameIds);
    server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
    server.createContext("/", this::handle);
  }

  public static void main(String[] args) throws IOException {
    new VelvivoServer(args).start();
    System.out.println("Velvivo server stand-in on http://localhost:" + PORT + "/, enabled: " + Arrays.toString(args));
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring(1);
    int status = 200;
    JSONObject answer = new JSONObject();
    try {
      JSONObject request = "POST".equals(exchange.getRequestMethod())
          ? new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
          : query(exchange.getRequestURI().getRawQuery());
      String gameId = request.optString("gameId");
      switch (path) {
        case "enabled":
          answer.put("enabled", enabledGameIds.contains(gameId));
          answer.put("badgeNumber", resultCount(gameId));
          break;
        case "badge":
          answer.put("badgeNumber", resultCount(gameId));
          break;
        case "event":
          events.add(request);
          break;
        case "ongoing":
          ongoingResults.add(request);
          break;
        case "result":
          results.add(request);
          if (request.optBoolean("replay")) {
            answer.put("reportAndReplay", replay(request));
          }
          break;
        case "query":
          answer = request;
          break;
        default:
          status = 404;
      }
    }
    catch (JSONException e) {
      status = 400;
      answer = new JSONObject();
    }
    byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private long resultCount(String gameId) {
    return results.stream().filter(r -> gameId.equals(r.optString("gameId"))).count();
  }

  /**
   * Spends a free replay, else a stake, and gives the settings of the next replay.
   */
  private synchronized JSONObject replay(JSONObject request) throws JSONException {
    if (freeReplays > 0) {
      freeReplays--;
    }
    else if (balanceCents >= STAKE_CENTS) {
      balanceCents -= STAKE_CENTS;
    }
    long afforded = balanceCents / STAKE_CENTS;
    String stake = String.format("$%d.%02d", STAKE_CENTS / 100, STAKE_CENTS % 100);
    JSONObject settings = new JSONObject();
    settings.put("currency", "USD");
    settings.put("formattedStake", stake);
    settings.put("formattedCurrentStake", stake);
    settings.put("numFreeReplays", freeReplays);
    settings.put("numReplaysLeft", freeReplays + afforded);
    settings.put("numReplaysAfforded", afforded);
    JSONObject reportAndReplay = new JSONObject();
    reportAndReplay.put("matchId", request.optLong("matchId"));
    reportAndReplay.put("won", request.optBoolean("won"));
    reportAndReplay.put("replaySettings", settings);
    return reportAndReplay;
  }

  private static JSONObject query(String rawQuery) {
    Map<String, String> params = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] keyValue = pair.split("=", 2);
        params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
      }
    }
    return new JSONObject(params);
  }
}
