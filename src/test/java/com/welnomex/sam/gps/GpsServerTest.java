/*
 * Starts the GPS server in this JVM on a free port and registers it for lookup through system
 * properties. It keeps one connection open as the only dashboard, so each record a gateway pushes
 * is read back here, and each test must consume what it causes. Settings are changed through
 * system properties, which Config prefers over gps.properties, and are restored in finally blocks.
 */
package com.welnomex.sam.gps;

import static org.junit.jupiter.api.Assertions.*;

import com.welnomex.model.RequestRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server as GpsServer starts it, a PsGpsGateway found through the lookup
 * service, and the test as the one dashboard: a record goes to one dashboard.
 */
public class GpsServerTest {
  private static String _host;
  private static ObjectInputStream _dashboard;
  /**
   * Replaced on every connect, so it writes to the connection opened last;
   * idleProbeSinkLosesNoEvent relies on this.
   */
  private static ObjectOutputStream _out; // Of the last connection the test opened

  @BeforeAll
  public static void startServerAndDashboard() throws Exception {
    _host = InetAddress.getLocalHost().getHostName();
    int port = freePort();
    // Set before GpsServer.main, since Config reads the system property first and both the server
    // and connect take the port from it.
    System.setProperty("gps.port", "" + port);
    System.setProperty("lookup.SAMGPS", _host + ":" + port);
    GpsServer.main(new String[0]);
    _dashboard = connect(1001, null);
  }

  private static int freePort() throws Exception {
    // Port 0 lets the system pick a free port; the socket closes on return, so nothing listens
    // there afterwards.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private static ObjectInputStream connect(int type, Object payload) throws Exception {
    Socket socket = new Socket(_host, Config.getPort());
    // Each read on this connection fails after ten seconds instead of hanging a test whose record
    // never comes.
    socket.setSoTimeout(10000);
    _out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream())); // A message in one write
    Message first = new Message();
    first.setType(type);
    first.setComponentId("ps1");
    first.setPayload(payload);
    _out.writeObject(first);
    _out.flush();
    // ObjectInputStream's constructor blocks until the peer's stream header arrives, so it is made
    // only after the first message is flushed.
    return new ObjectInputStream(socket.getInputStream());
  }

  private static String read() throws Exception {
    Message m = (Message) _dashboard.readObject();
    return m.getType() + " " + m.getToken() + " " + m.getComponentId() + " " + m.getThreadId() + " " + m.getQueueId() + " "
        + m.getTimeMillis() + " " + m.getThreadStartTimeMillis() + " " + m.isDestructive() + " " + m.getPsId();
  }

  @Test
  public void eventsReachTheDashboardInOrder() throws Exception {
    PsGpsGateway gateway = new PsGpsGateway("ps1");
    gateway.gpsInvokeStart("srv", "th", "tok", 1, 9);
    gateway.gpsReceiveStart("srv", "th", "tok", 2, 9);
    gateway.gpsPutStart("srv", "th", "q", "tok", 3, 9);
    gateway.gpsPutEnd("srv", "th", "q", "tok", 4, 9);
    gateway.gpsGetStart("srv", "th", "q", "tok", 5, true, 9);
    gateway.gpsGetEnd("srv", "th", "q", "tok", 6, false, 9);
    gateway.gpsReceiveEnd("srv", "th", "tok", 7, 9);
    gateway.gpsInvokeEnd("srv", "th", "tok", 8, 9);
    gateway.processThreadEnd("srv", "th", 9, true);
    // Records arrive in the order the calls were made, not grouped by kind; the thread end carries
    // no token, time 0, and the sampled flag as destructive.
    assertEquals("1002 tok srv th null 1 9 false ps1", read());
    assertEquals("1004 tok srv th null 2 9 false ps1", read());
    assertEquals("1006 tok srv th q 3 9 false ps1", read());
    assertEquals("1007 tok srv th q 4 9 false ps1", read());
    assertEquals("1008 tok srv th q 5 9 true ps1", read());
    assertEquals("1009 tok srv th q 6 9 false ps1", read());
    assertEquals("1005 tok srv th null 7 9 false ps1", read());
    assertEquals("1003 tok srv th null 8 9 false ps1", read());
    assertEquals("1011 null srv th null 0 9 true ps1", read());
  }

  @Test
  public void requestRecordReachesTheDashboard() throws Exception {
    new PsGpsGateway("ps1").pushRequestRecord(new RequestRecord());
    Message m = (Message) _dashboard.readObject();
    assertEquals(1010, m.getType());
    assertEquals("ps1", m.getPsId());
    assertInstanceOf(RequestRecord.class, m.getPayload());
  }

  @Test
  public void permanentTokensAgreeAcrossGateways() throws Exception {
    String[] first = new PsGpsGateway("ps1").getPermanentTokens(new String[] {"a", "b"});
    String[] again = new PsGpsGateway("ps2").getPermanentTokens(new String[] {"b", "a", "a"});
    assertEquals(3, again.length);
    assertNotEquals(first[0], first[1]);
    // Two gateways under different ids give the same permanent token for the same token, and
    // repeats within one call get the same answer.
    assertArrayEquals(new String[] {first[1], first[0], first[0]}, again);
  }

  @Test
  public void gatewayReconnectsAfterMaxSocketWritesAndLosesNoEvent() throws Exception {
    System.setProperty("gps.maxSocketWrites", "2");
    PsGpsGateway gateway;
    try {
      gateway = new PsGpsGateway("ps1");
    }
    finally {
      System.clearProperty("gps.maxSocketWrites");
    }
    Set<String> sent = new HashSet<String>();
    Set<String> received = new HashSet<String>();
    for (int i = 0; i < 7; i++) {
      gateway.gpsInvokeStart("srv", "th", "r" + i, i, 0);
      sent.add("1002 r" + i + " srv th null " + i + " 0 false ps1");
    }
    for (int i = 0; i < 7; i++) {
      received.add(read());
    }
    // Compared as sets, because events written over successive connections may reach the queue in
    // another order.
    assertEquals(sent, received);
  }

  @Test
  public void gatewayFailsWithoutAServer() throws Exception {
    String registered = System.getProperty("lookup.SAMGPS");
    try {
      System.clearProperty("lookup.SAMGPS");
      assertThrows(GpsUnavailableException.class, () -> new PsGpsGateway("ps1"));
      // An address is found but nobody listens there, so the connection itself fails.
      System.setProperty("lookup.SAMGPS", _host + ":" + freePort());
      assertThrows(GpsUnavailableException.class, () -> new PsGpsGateway("ps1"));
    }
    finally {
      System.setProperty("lookup.SAMGPS", registered);
    }
  }

  @Test
  public void unknownFirstMessageIsIgnored() throws Exception {
    // The test fails only if this gateway call throws after a connection opened with a type the
    // server doesn't know.
    connect(4242, null);
    new PsGpsGateway("ps1").getPermanentTokens(new String[0]);
  }

  @Test
  public void classOutsideTheProtocolIsRefused() throws Exception {
    ObjectInputStream in = connect(1000, new File("gps.properties"));
    assertThrows(IOException.class, in::readObject);
  }

  @Test
  public void silentClientHoldsUpNoProbeSink() throws Exception {
    System.setProperty("gps.writeTimeout", "200");
    // This socket connects and never writes; the gateway call must still finish within five
    // seconds.
    try (Socket silent = new Socket(_host, Config.getPort())) {
      assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new PsGpsGateway("ps1").getPermanentTokens(new String[0]));
    }
    finally {
      System.clearProperty("gps.writeTimeout");
    }
  }

  @Test
  public void idleProbeSinkLosesNoEvent() throws Exception {
    System.setProperty("gps.writeTimeout", "200");
    try {
      connect(1000, null).readObject(); // The setup message
    }
    finally {
      System.clearProperty("gps.writeTimeout");
    }
    // Three times the 200 ms timeout that was set while this connection was opened.
    Thread.sleep(600);
    Message event = new Message();
    event.setType(1002);
    event.setToken("idle");
    _out.writeObject(event);
    _out.flush();
    // The event sets no ps id, so the expected ps1 comes from the component id of the connection's
    // first message.
    assertEquals("1002 idle null null null 0 0 false ps1", read());
  }
}
