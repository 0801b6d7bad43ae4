package com.welnomex.sam.gps;

import java.io.Serializable;

/**
 * The record sent both ways on the sockets between the GPS module, the
 * ProbeSinks and the dashboards. Its type tells what it carries.
 */
public class Message implements Serializable {
  private int _type;
  private String _componentId;
  private String _threadId;
  private String _queueId;
  private String _psId;
  private String _token;
  private long _timeMillis;
  private long _threadStartTimeMillis;
  private boolean _destructive;
  private Object _payload;

  /** @return int the message type */
  public int getType() { return _type; }

  /** @param type int the message type */
  public void setType(int type) { _type = type; }

  /** @return String the id of the component that raised the event */
  public String getComponentId() { return _componentId; }

  /** @param componentId String */
  public void setComponentId(String componentId) { _componentId = componentId; }

  /** @return String the id of the thread of the event */
  public String getThreadId() { return _threadId; }

  /** @param threadId String */
  public void setThreadId(String threadId) { _threadId = threadId; }

  /** @return String the id of the queue of a put or get */
  public String getQueueId() { return _queueId; }

  /** @param queueId String */
  public void setQueueId(String queueId) { _queueId = queueId; }

  /** @return String the id of the ProbeSink that sent the message */
  public String getPsId() { return _psId; }

  /** @param psId String */
  public void setPsId(String psId) { _psId = psId; }

  /** @return String the token of the tracked request */
  public String getToken() { return _token; }

  /** @param token String */
  public void setToken(String token) { _token = token; }

  /** @return long the time of the event */
  public long getTimeMillis() { return _timeMillis; }

  /** @param timeMillis long */
  public void setTimeMillis(long timeMillis) { _timeMillis = timeMillis; }

  /** @return long the start time of the thread of the event */
  public long getThreadStartTimeMillis() { return _threadStartTimeMillis; }

  /** @param threadStartTimeMillis long */
  public void setThreadStartTimeMillis(long threadStartTimeMillis) { _threadStartTimeMillis = threadStartTimeMillis; }

  /** @return boolean whether a get is destructive, or a thread end sampled */
  public boolean isDestructive() { return _destructive; }

  /** @param destructive boolean */
  public void setDestructive(boolean destructive) { _destructive = destructive; }

  /** @return Object what the message carries, such as a RequestRecord or tokens */
  public Object getPayload() { return _payload; }

  /** @param payload Object */
  public void setPayload(Object payload) { _payload = payload; }
}
