/*
 * Checks VelvivoUnity end to end against a local VelvivoServer. Before each test the server starts
 * and UnityHost.launch gives a fresh SDK and activity. Each test then calls the SDK as a Unity
 * script would, waits on the main looper for callbacks logged for GAME_OBJECT, and compares them
 * with what the server recorded. Two tests stop the server or replace it on its port to see that
 * failed requests call no listener. The last test calls the parsing helpers directly.
 */
package com.velvivo.sdk;

import static com.velvivo.sdk.UnityHost.GAME_OBJECT;
import static com.velvivo.sdk.UnityHost.received;
import static com.velvivo.sdk.UnityHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velvivo.server.VelvivoServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VelvivoUnityTest {
  private static final String GAME_ID = "motocross2";

  /**
   * Created per test instance, so the events and results lists never carry over between tests.
   */
  private final VelvivoServer server;

  public VelvivoUnityTest() throws Exception {
    server = new VelvivoServer(GAME_ID);
  }

  @Before
  public void start() throws Exception {
    server.start();
    UnityHost.launch();
  }

  @After
  public void stop() {
    // Releases the fixed port for the next test's server.
    server.stop();
  }

  private long installEvents() {
    // Counts install events among everything posted to the event endpoint.
    return server.events.stream().filter(e -> e.optString("event").equals(VelvivoEventLogger.VELVIVO_EVENT_INSTALL)).count();
  }

  @Test
  public void enabledGameIsToldSoAndInstallIsSentOnce() throws Exception {
    VelvivoUnity.init(GAME_ID, true);
    // Waiting for the first install before the second init shows that a repeated init sends no
    // second install.
    waitFor(() -> installEvents() == 1);
    VelvivoUnity.init(GAME_ID, true);
    VelvivoUnity.sendIsVelvivoEnabledEvent(GAME_OBJECT, false);

    waitFor(() -> !received("EnabledCallback").isEmpty());
    assertEquals(List.of("true"), received("EnabledCallback"));
    assertEquals(1, installEvents());
    // The first recorded event is the install, carrying the game id and the debug flag given to
    // init.
    assertEquals(GAME_ID, server.events.get(0).getString("gameId"));
    assertTrue(server.events.get(0).getBoolean("debug"));
  }

  @Test
  public void otherGameIsToldItIsNotEnabled() throws Exception {
    // The server enables only the ids it was started with, so this game is answered false.
    VelvivoUnity.init("another-game", false);
    VelvivoUnity.sendIsVelvivoEnabledEvent(GAME_OBJECT, false);

    waitFor(() -> !received("EnabledCallback").isEmpty());
    // Asserted without waiting, so the repeated ask is answered at once, again with false.
    VelvivoUnity.sendIsVelvivoEnabledEvent(GAME_OBJECT, false);
    assertEquals(List.of("false", "false"), received("EnabledCallback"));
  }

  @Test
  public void replayReportClosesTheMatchAndRepeatsNeedForceResend() throws Exception {
    VelvivoUnity.init(GAME_ID, false);
    VelvivoUnity.sendIsVelvivoEnabledEvent(GAME_OBJECT, false);
    // Makes match 42 the current match.
    Velvivo.reportMatchStart("{\"matchId\":42}");

    // Match id 0 still reports against the current match, 42. Afterwards there is no current
    // match.
    VelvivoUnity.reportMatchResultAndReplay(0, "5", false);
    waitFor(() -> received("ReportAndReplayCallback").size() == 1);
    assertNull(VelvivoUnity.getMatchJSONString());
    assertEquals(42, server.results.get(0).getLong("matchId"));
    assertEquals("5", server.results.get(0).getString("result"));

    // Without force, repeating the report for the closed match sends nothing; with force it is
    // sent. This gives two results and two callbacks in all.
    VelvivoUnity.reportMatchResultAndReplay(42, "5", false);
    VelvivoUnity.reportMatchResultAndReplay(42, "5", true);
    waitFor(() -> received("ReportAndReplayCallback").size() == 2);
    assertEquals(2, server.results.size());

    List<String> replays = received("ReportAndReplayCallback");
    JSONObject first = new JSONObject(replays.get(0));
    assertEquals(42, first.getLong("matchId"));
    VelvivoReplaySettings before = new VelvivoReportAndReplayResult(first).getReplaySettings();
    VelvivoReplaySettings after = new VelvivoReportAndReplayResult(new JSONObject(replays.get(1))).getReplaySettings();
    // The server starts with 2 free replays and 500 cents at 100 a stake. The first report leaves
    // 1 free and 5 afforded, so 6 left; the second leaves 0 free and 5 afforded, so 5 left.
    assertNotEquals(before.getNumReplaysLeft(), after.getNumReplaysLeft());
  }

  @Test
  public void ongoingResultKeepsTheMatchQueryIsAnsweredAndBadgeCountsResults() throws Exception {
    VelvivoUnity.init(GAME_ID, false);
    VelvivoUnity.sendIsVelvivoEnabledEvent(GAME_OBJECT, false);
    Velvivo.reportMatchStart("{\"matchId\":7}");

    // The ongoing report carries the current match id and the token beside the fields of its JSON.
    VelvivoUnity.reportOngoingMatchResult("{\"lap\":\"3\"}", "token-1", false);
    VelvivoUnity.reportMatchResult(7, "12", false);
    VelvivoUnity.customQuery("{\"leaderboard\":\"weekly\"}", false);
    // The query is sent last, and the wait is for its answer only.
    waitFor(() -> !received("CustomQueryCallback").isEmpty());

    JSONObject ongoing = server.ongoingResults.get(0);
    assertEquals(7, ongoing.getLong("matchId"));
    assertEquals("3", ongoing.getString("lap"));
    assertEquals("token-1", ongoing.getString("token"));
    // The server echoes the query's fields, so the callback's JSON contains the leaderboard asked
    // for.
    assertEquals("weekly", new JSONObject(received("CustomQueryCallback").get(0)).getString("leaderboard"));
    assertNull(VelvivoUnity.getMatchJSONString());

    VelvivoUnity.getBadgeNumber(true);
    // Badge 1 is the one result reported for the game. With false, getBadgeNumber returns the
    // value the SDK already holds without a request.
    waitFor(() -> received("UpdateBadgeNumberCallback").contains("1"));
    assertEquals(1, VelvivoUnity.getBadgeNumber(false));
  }

  @Test
  public void requestWhileTheServerIsDownCallsNoListener() throws Exception {
    // With nothing listening, every request fails. The "custom query" log line marks that the last
    // one has finished, so the empty callbacks are not merely late.
    server.stop();
    VelvivoUnity.init(GAME_ID, false);
    VelvivoUnity.sendIsVelvivoEnabledEvent(GAME_OBJECT, false);
    VelvivoUnity.customQuery("{\"leaderboard\":\"weekly\"}", false);

    waitFor(() -> ShadowLog.getLogsForTag("Velvivo").stream().anyMatch(log -> log.msg.contains("custom query")));
    assertTrue(received("EnabledCallback").isEmpty());
    assertTrue(received("CustomQueryCallback").isEmpty());
  }

  @Test
  public void answerWithoutBodyCallsNoListener() throws Exception {
    server.stop();
    HttpServer noContent = HttpServer.create(new InetSocketAddress("localhost", VelvivoServer.PORT), 0);
    noContent.createContext("/", exchange -> {
      // Status 204 with length -1 sends an answer with no body.
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    noContent.start();
    try {
      VelvivoUnity.init(GAME_ID, false);
      VelvivoUnity.customQuery("{\"leaderboard\":\"weekly\"}", false);

      waitFor(() -> ShadowLog.getLogsForTag("Velvivo").stream().anyMatch(log -> log.msg.contains("custom query")));
      assertTrue(received("CustomQueryCallback").isEmpty());
    }
    finally {
      noContent.stop(0);
    }
  }

  @Test
  public void parsingRules() throws Exception {
    // Truncated JSON and null both give null. Nested objects come back as their JSON text and
    // numbers as strings.
    assertNull(ParserUtils.jsonStringToMap("{\"lap\": "));
    assertNull(ParserUtils.jsonStringToMap(null));
    assertEquals(Map.of("lap", "3", "best", "{\"s\":41}"), ParserUtils.jsonStringToMap("{\"lap\":3,\"best\":{\"s\":41}}"));
    JSONObject empty = new JSONObject();
    // A missing key gives null for a string and 0 for a long.
    assertNull(ParserUtils.getJSONString(empty, "currency"));
    assertEquals(0, ParserUtils.getJSONLong(empty, "numReplaysLeft"));

    // md5 returns the digest of the stream's bytes as 32 lowercase hex digits.
    assertEquals("900150983cd24fb0d6963f7d28e17f72",
        AppUtils.md5(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8))));

    // Replayable follows numReplaysAfforded only: free replays alone give false.
    assertTrue(new VelvivoReplaySettings("{\"numReplaysAfforded\":1}").getReplayable());
    assertFalse(new VelvivoReplaySettings("{\"numReplaysAfforded\":0,\"numFreeReplays\":2}").getReplayable());
    // Unparsable settings give null fields and zero counts rather than throwing.
    VelvivoReplaySettings malformed = new VelvivoReplaySettings("{\"currency\":");
    assertNull(malformed.getCurrency());
    assertNull(malformed.getReplaySettings());
    assertEquals(0, malformed.getNumReplaysLeft());
  }
}
