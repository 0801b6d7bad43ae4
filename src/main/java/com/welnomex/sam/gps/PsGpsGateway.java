package com.welnomex.sam.gps;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.kernel.common.ServiceProxyList;
import com.welnomex.model.RequestRecord;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Class to provide an proxy to the GPS module from the ProbeSink JVM.
 * Implements several methods corresponding to the events that are pushed
 * to the GPS service.
 */
public class PsGpsGateway {
  private String _componentId;
  private String _host;
  private int _port;
  private Socket _socket;
  private ObjectInputStream _in;
  private ObjectOutputStream _out;
  private int _resetCount;
  private int _msgCount;
  private int _timeout;

  private static Log cLog = new Log(GpsServer.class);

  /**
   * Creates and initializes the instance and the socket for communication with the service.
   * @param componentId String
   * @throws GpsUnavailableException
   */
  public PsGpsGateway(String componentId) throws GpsUnavailableException {

    _componentId = componentId;
    try {
      //Get host and port info from lookup agent
      LookupAgent la = LookupAgentFactory.getInstance().getLookupAgent();
      ServiceProxyList spl = la.getAllProxies("SAMGPS");
      ServiceProxy sp = spl.next();
      ServiceAttribute sa = sp.getServiceAttribute();

      _host = sa.getHost();
      _port = sa.getPort();
      //Open the socket to the server
      _socket = new Socket(_host, _port);
      //Initialize input and output streams
      _out = new ObjectOutputStream(_socket.getOutputStream());
      _out.flush();//Flush the headers to the wire.
      _in = new ObjectInputStream(_socket.getInputStream());
      //Send PsListener startup message
      Message init = new Message();
      init.setType(1000);
      init.setComponentId(_componentId);
      _out.writeObject(init);
      _out.flush();
      //Get returned setup message
      Message m = (Message) _in.readObject();
      _resetCount = m.getType();
      _timeout = (int) m.getTimeMillis();
      _socket.setSoTimeout(_timeout);//Init soTimeout for timeouts on writes
    }
    catch (Exception e) {
      try {
        _socket.close();
      }
      catch (Throwable ignore) {} // Also when no socket was opened
      throw new GpsUnavailableException(e);
    }
  }

  /**
   * Collect info for start of an invocation and push to gps service.
   * @param serverId String
   * @param threadId String
   * @param token String
   * @param timemillis long
   * @throws GpsUnavailableException
   */
  public void gpsInvokeStart(String serverId, String threadId, String token, long timemillis, long threadStartTimeMillis) throws GpsUnavailableException {
    Message m = new Message();
    m.setType(1002);
    m.setToken(token);
    m.setComponentId(serverId);
    m.setThreadId(threadId);
    m.setTimeMillis(timemillis);
    m.setThreadStartTimeMillis(threadStartTimeMillis);
    sendMessage(m);
  }

  /**
   * Collect info for end of an invocation and push to gps service.
   * @param serverId String
   * @param threadId String
   * @param token String
   * @param timemillis long
   * @throws GpsUnavailableException
   */
  public void gpsInvokeEnd(String serverId, String threadId, String token, long timemillis, long threadStartTimeMillis) throws GpsUnavailableException {
    Message m = new Message();
    m.setType(1003);
    m.setToken(token);
    m.setComponentId(serverId);
    m.setThreadId(threadId);
    m.setTimeMillis(timemillis);
    m.setThreadStartTimeMillis(threadStartTimeMillis);
    sendMessage(m);
  }

  /**
   * Collect info for beginning of method call on receiving side and push to gps service.
   * @param serverId String
   * @param threadId String
   * @param token String
   * @param timemillis long
   * @throws GpsUnavailableException
   */
  public void gpsReceiveStart(String serverId, String threadId, String token, long timemillis, long threadStartTimeMillis) throws GpsUnavailableException {
    Message m = new Message();
    m.setType(1004);
    m.setToken(token);
    m.setComponentId(serverId);
    m.setThreadId(threadId);
    m.setTimeMillis(timemillis);
    m.setThreadStartTimeMillis(threadStartTimeMillis);
    sendMessage(m);
  }

  /**
   * Collect info for end of method call on receiving side and push to gps service.
   * @param serverId String
   * @param threadId String
   * @param token String
   * @param timemillis long
   * @throws GpsUnavailableException
   */
  public void gpsReceiveEnd(String serverId, String threadId, String token, long timemillis, long threadStartTimeMillis) throws GpsUnavailableException {
    Message m = new Message();
    m.setType(1005);
    m.setToken(token);
    m.setComponentId(serverId);
    m.setThreadId(threadId);
    m.setTimeMillis(timemillis);
    m.setThreadStartTimeMillis(threadStartTimeMillis);
    sendMessage(m);
  }

  /**
   * Collect info for beginning of a put and push to the gps service.
   * @param serverId String
   * @param threadId String
   * @param queueId String
   * @param token String
   * @param timemillis long
   * @throws GpsUnavailableException
   */
  public void gpsPutStart(String serverId, String threadId, String queueId, String token, long timemillis, long threadStartTimeMillis) throws GpsUnavailableException {
    Message m = new Message();
    m.setType(1006);
    m.setToken(token);
    m.setComponentId(serverId);
    m.setThreadId(threadId);
    m.setQueueId(queueId);
    m.setTimeMillis(timemillis);
    m.setThreadStartTimeMillis(threadStartTimeMillis);
    sendMessage(m);
  }

  /**
   * Collect info for end of a put and push to the gps service.
   * @param serverId String
   * @param threadId String
   * @param queueId String
   * @param token String
   * @param timemillis long
   * @throws GpsUnavailableException
   */
  public void gpsPutEnd(String serverId, String threadId, String queueId, String token, long timemillis, long threadStartTimeMillis) throws GpsUnavailableException {
    Message m = new Message();
    m.setType(1007);
    m.setToken(token);
    m.setComponentId(serverId);
    m.setThreadId(threadId);
    m.setQueueId(queueId);
    m.setTimeMillis(timemillis);
    m.setThreadStartTimeMillis(threadStartTimeMillis);
    sendMessage(m);
  }

  /**
   * Collect info for beginning of a get and push to the gps service.
   * @param serverId String
   * @param threadId String
   * @param queueId String
   * @param token String
   * @param timemillis long
   * @param destructive boolean
   * @throws GpsUnavailableException
   */
  public void gpsGetStart(String serverId, String threadId, String queueId, String token, long timemillis, boolean destructive, long threadStartTimeMillis) throws GpsUnavailableException {
    Message m = new Message();
    m.setType(1008);
    m.setToken(token);
    m.setComponentId(serverId);
    m.setThreadId(threadId);
    m.setQueueId(queueId);
    m.setTimeMillis(timemillis);
    m.setDestructive(destructive);
    m.setThreadStartTimeMillis(threadStartTimeMillis);
    sendMessage(m);
  }

  /**
   * Collect info for end of a get and push to the gps service.
   * @param serverId String
   * @param threadId String
   * @param queueId String
   * @param token String
   * @param timemillis long
   * @param destructive boolean
   * @throws GpsUnavailableException
   */
  public void gpsGetEnd(String serverId, String threadId, String queueId, String token, long timemillis, boolean destructive, long threadStartTimeMillis) throws GpsUnavailableException {
    Message m = new Message();
    m.setType(1009);
    m.setToken(token);
    m.setComponentId(serverId);
    m.setThreadId(threadId);
    m.setQueueId(queueId);
    m.setTimeMillis(timemillis);
    m.setDestructive(destructive);
    m.setThreadStartTimeMillis(threadStartTimeMillis);
    sendMessage(m);
  }

  /**
   * Notify the gps service that a thread has finished processing.
   * The sampled flag travels in the destructive field of the message.
   * @param serverId String
   * @param threadId String
   * @param threadStartTimeMillis long
   * @param sampled boolean
   * @throws GpsUnavailableException
   */
  public void processThreadEnd(String serverId, String threadId, long threadStartTimeMillis, boolean sampled) throws GpsUnavailableException
  {
    Message m = new Message();
    m.setType(1011);
    m.setComponentId(serverId);
    m.setThreadId(threadId);
    m.setThreadStartTimeMillis(threadStartTimeMillis);
    m.setDestructive(sampled);
    sendMessage(m);

  }

  /**
   * Create a message from the RequestRecord and push the message.
   * @param req RequestRecord
   * @throws GpsUnavailableException
   */
  public void pushRequestRecord(RequestRecord req) throws GpsUnavailableException {
    Message m = new Message();
    m.setType(1010);
    m.setPayload(req);
    sendMessage(m);
  }

  /**
   * Send the set of tokens to GpsServer for processing and to receive permanent tokens.
   * @param tokens String[]
   * @return String[]
   * @throws GpsUnavailableException
   */
  public String[] getPermanentTokens(String[] tokens) throws GpsUnavailableException
  {
    Message m = new Message();
    m.setType(1012);
    m.setPayload(tokens);
    return (String[]) sendQuery(m);
  }

  /**
   * Writes the message to the socket - not waiting for a return value.
   * @param m Message
   * @throws GpsUnavailableException
   */
  private synchronized void sendMessage(Message m) throws GpsUnavailableException {
    cLog.info("INFO", "PSGpsGateway: sendMessage: " + GpsUtil.getMessageString(m));

    try {
      if (_msgCount >= _resetCount) {
        _msgCount = 0;
        throw new Exception("Time to recycle this connection.");
      }
      else {
        cLog.info("INFO", "PsGpsGateway: Before writing to Socket: " + GpsUtil.getMessageString(m));

        _out.writeObject(m);
        _out.flush();
        _msgCount++;
      }
    }
    catch (Throwable t) {
      //The socket is either due for recycling or broken, create a new one.
      try {
        try {
          _socket.close();
        }
        catch (Throwable ignore) {}
        _socket = new Socket(_host, _port);
        _out = new ObjectOutputStream(_socket.getOutputStream());
        _out.flush();
        _in = new ObjectInputStream(_socket.getInputStream());
        _socket.setSoTimeout(_timeout);
        //Send startup message
        Message init = new Message();
        init.setType(1000);
        init.setComponentId(_componentId);
        _out.writeObject(init);
        _out.flush();
        //Get setup message but ignore it
        Message discard = (Message) _in.readObject();
        //Write message to Gps
        cLog.info("INFO", "PsGpsGateway: Before writing to Socket: " + GpsUtil.getMessageString(m));

        _out.writeObject(m);
        _out.flush();
        _msgCount++;
      }
      catch (Throwable ee) {
        throw new GpsUnavailableException();
      }
    }
  }

  /**
   * Writes the message to the socket and returns the value received back from
   * the server.
   * @param m Message
   * @throws GpsUnavailableException
   * @return Object
   */
  private synchronized Object sendQuery(Message m) throws GpsUnavailableException
  {
    try {
      if (_msgCount >= _resetCount) {
        _msgCount = 0;
        throw new Exception("Time to recycle this connection.");
      }
      else {
        _out.writeObject(m);
        _out.flush();
        Object response = _in.readObject();
        _msgCount++;
        return response;
      }
    }
    catch (Throwable t) {
      //The socket is either due for recycling or broken, create a new one.
      try {
        try {
          _socket.close();
        }
        catch (Throwable ignore) {}
        _socket = new Socket(_host, _port);
        _out = new ObjectOutputStream(_socket.getOutputStream());
        _out.flush();
        _in = new ObjectInputStream(_socket.getInputStream());
        _socket.setSoTimeout(_timeout);
        //Send startup message
        Message init = new Message();
        init.setType(1000);
        init.setComponentId(_componentId);
        _out.writeObject(init);
        _out.flush();
        //Get setup message but ignore it
        Message discard = (Message) _in.readObject();
        //Write message to Gps

        _out.writeObject(m);
        _out.flush();
        Object response = _in.readObject();
        _msgCount++;
        return response;
      }
      catch (Throwable ee) {
        throw new GpsUnavailableException();
      }
    }
  }

}
