package com.welnomex.sam.gps;

import com.welnomex.common.log.Log;

/**
 * The start of the GPS module: listens for ProbeSinks and dashboards.
 */
public class GpsServer {
  private static Log _log = new Log(GpsServer.class);

  /**
   * Opens the listening socket and accepts connections on their own thread.
   * @param args String[] not used
   * @throws GpsUnavailableException when the socket can't be opened
   */
  public static void main(String[] args) throws GpsUnavailableException {
    SocketListener listener = new SocketListener();
    new Thread(listener, "SocketListener").start();
    _log.info("INFO", "GPS listening on port " + Config.getPort() + ".");
  }
}
