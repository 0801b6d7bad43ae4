package com.welnomex.sam.gps;

import com.welnomex.common.log.Log;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Class listens for connections from ProbeSink or dashboard on port specified
 * in config and creates a listener for each.
 */
public class SocketListener
    implements Runnable {

  private static Log _log = new Log(SocketListener.class);
  private ServerSocket listen = null;
  // What a ProbeSink or dashboard sends: messages, their records, strings and collections
  private static final ObjectInputFilter _filter =
      ObjectInputFilter.Config.createFilter("com.welnomex.**;java.lang.*;java.util.*;!*");

  public void run() {
    // Keep accepting connections even after an error
    for (; ; ) {
      Socket incoming = null;
      try {
        for (; ; ) {
          incoming = listen.accept();
          incoming.setSoTimeout(Config.getWriteTimeout()); // A silent client holds up the next ones this long at most

          ObjectInputStream in = new ObjectInputStream(incoming.getInputStream());
          in.setObjectInputFilter(_filter);
          ObjectOutputStream out = new ObjectOutputStream(incoming.getOutputStream());
          out.flush();

          // The first message tells whether this is a PS or VE connection
          Message msg = (Message)in.readObject();

          switch(msg.getType()){
            case 1000:{
            PsListener psl = new PsListener(incoming,in,out);
            psl.setPsId(msg.getComponentId());
            (new Thread(psl)).start();
            }break;
            case 1001:{
              (new Thread(new VeListener(incoming,in,out))).start();
            }break;
            default:
              incoming.close();
              break;

          }
          incoming = null; // Handed to its listener or closed

        }
      }
      catch (Exception e) {
        _log.error("ERROR", "Error in SocketListener");
        _log.debug("DEBUG", e);
        try {
          incoming.close();
        }
        catch (Throwable ignore) {} // Also when the accept failed
      }
    }
  }

  /**
   * Constructor
   *
   * @throws GpsUnavailableException
   */
  public SocketListener() throws GpsUnavailableException {
    try {
      listen = new ServerSocket(Config.getPort(), Config.getSocketBacklog(),
                                InetAddress.getLocalHost());
    }
    catch (Exception e) {
      _log.error("ERROR", "Unable to open ServerSocket on port " +
                 Config.getPort() + ".");
      _log.debug("DEBUG", e);
      throw new GpsUnavailableException(e);
    }
  }

}
