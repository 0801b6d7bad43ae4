package com.welnomex.sam.gps;

import com.welnomex.common.log.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Represents the connection between a ProbeSink and the GPS module.
 */
public class PsListener implements Runnable {
  private Socket _sock; // Socket connection to a PS
  private ObjectOutputStream _out;
  private ObjectInputStream _in;
  private String _psid; // ProbeSinkId of the PS attached to this object
  private GpsService _service = null;
  private static Log _log = new Log(PsListener.class);

  /**
   * Constructor
   * @param socket Socket
   * @param in ObjectInputStream
   * @param out ObjectOutputStream
   * @throws GpsUnavailableException
   */
  public PsListener(Socket socket, ObjectInputStream in, ObjectOutputStream out) throws GpsUnavailableException {
    try {
      _sock = socket;
      _sock.setSoTimeout(Config.getWriteTimeout());
      _out = out;
      _in = in;
      Message m = new Message();
      m.setType(Config.getMaxSocketWrites()); //Send the MaxSocketWrites to the PS
      m.setTimeMillis(Config.getWriteTimeout());
      _out.writeObject(m);
      _out.flush();
    }
    catch (Exception e) {
      _log.error("ERROR", "Unable to get outputstreams from socket in GPS.");
      throw new GpsUnavailableException(e);
    }
  }

  /**
   * Returns the ProbeSinkId of the ProbeSink connected to this listener.
   *
   * @return String
   */
  public String getPsId() {
    return _psid;
  }

  /**
   * Sets the ProbeSinkId associated with this PsListener object.
   *
   * @param psId String
   */
  public void setPsId(String psId) {
    _psid = psId;
    _log.info("INFO", "PS " + _psid + " connected to GPS.");
  }

  /**
   * Reads messages from the PS; answers permanent token queries and
   * enqueues all other messages on the service.
   */
  public void run() {
    boolean alive = true;
    Message m = null;
    while (alive) {
      try {
        m = (Message) _in.readObject();
        _log.info("INFO", "PSListener: " + GpsUtil.getMessageString(m));
        if(m.getType() == 1012)
        {
          _out.writeObject(GpsService.getInstance().getPermanentTokens((String[])m.getPayload()));
          _out.flush();
        }
        else
        {
          m.setPsId(_psid);
          GpsService.getInstance().enqueueRecord(m);
        }

      }
      catch (SocketTimeoutException e) {
        // An idle PS keeps its connection: it would not know it was closed
      }
      catch (Throwable t) {
        _log.info("INFO", "Got the Exception while processing the message from the socket:  " + t.getMessage());
        try
        {
          _sock.close();
        }
        catch(Throwable th)
        {
          _log.info("INFO", "Got the exception while trying to close the PSLIstener Socket: " + th.getMessage());
        }
        alive = false;
      }
    }
  }

}
