// Stand-in for the maker's logging library, which can't be had: hands on to java.util.logging.
package com.welnomex.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
  private Logger _logger;

  public Log(Class<?> c) {
    _logger = Logger.getLogger(c.getName());
  }

  public void info(String tag, String message) {
    _logger.info(tag + ": " + message);
  }

  public void error(String tag, String message) {
    _logger.severe(tag + ": " + message);
  }

  public void debug(String tag, Throwable t) {
    _logger.log(Level.FINE, tag, t);
  }
}
