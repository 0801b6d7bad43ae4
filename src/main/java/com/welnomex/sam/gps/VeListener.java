package com.welnomex.sam.gps;

import com.welnomex.common.log.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Represents the connection between a dashboard and the GPS module.
 */
public class VeListener implements Runnable {
  private Socket _sock; // Socket connection to a dashboard
  private ObjectOutputStream _out;
  private static Log _log = new Log(VeListener.class);

  /**
   * Constructor
   * @param socket Socket
   * @param in ObjectInputStream
   * @param out ObjectOutputStream
   */
  public VeListener(Socket socket, ObjectInputStream in, ObjectOutputStream out) {
    _sock = socket;
    _out = out;
    _log.info("INFO", "Dashboard connected to GPS.");
  }

  /**
   * Writes the records of the service to the dashboard, one at a time.
   */
  public void run() {
    try {
      for (; ; ) {
        _out.writeObject(GpsService.getInstance().dequeueRecord());
        _out.flush();
        _out.reset(); // Forget the written records, which are never sent again
      }
    }
    catch (Throwable t) {
      _log.info("INFO", "Got the Exception while writing to the dashboard:  " + t.getMessage());
      try {
        _sock.close();
      }
      catch (Throwable th) {
        _log.info("INFO", "Got the exception while trying to close the VeListener Socket: " + th.getMessage());
      }
    }
  }
}
