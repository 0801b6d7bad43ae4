package com.welnomex.sam.gps;

/**
 * Thrown when the GPS service can't be reached or can't serve.
 */
public class GpsUnavailableException extends Exception {

  /**
   * Constructor
   */
  public GpsUnavailableException() {
  }

  /**
   * Constructor
   * @param cause Throwable
   */
  public GpsUnavailableException(Throwable cause) {
    super(cause);
  }
}
