package com.welnomex.sam.gps;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the GPS module, read from gps.properties. A system property of
 * the same name wins over the file.
 */
public class Config {
  private static Properties _props = new Properties();

  static {
    try (InputStream in = Config.class.getResourceAsStream("/gps.properties")) {
      _props.load(in);
    }
    catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private static int get(String key) {
    return Integer.parseInt(System.getProperty(key, _props.getProperty(key)));
  }

  /**
   * Returns the port the GPS module listens on.
   * @return int
   */
  public static int getPort() {
    return get("gps.port");
  }

  /**
   * Returns the backlog of the listening socket.
   * @return int
   */
  public static int getSocketBacklog() {
    return get("gps.socketBacklog");
  }

  /**
   * Returns the socket timeout in milliseconds.
   * @return int
   */
  public static int getWriteTimeout() {
    return get("gps.writeTimeout");
  }

  /**
   * Returns how many messages a ProbeSink writes on one connection before it opens a new one.
   * @return int
   */
  public static int getMaxSocketWrites() {
    return get("gps.maxSocketWrites");
  }
}
