package com.welnomex.sam.gps;

/**
 * Utility class for static methods
 */
public class GpsUtil {

  /**
   * Returns the String representation of the fields in a Message
   * @param message Message
   * @return String
   */
  public static String getMessageString(Message message) {
    return "MESSAGE:  TYPE: " + message.getType() +
        " ComponentId: " + message.getComponentId() +
        " ThreadId: " + message.getThreadId() +
        " QueueId: " + message.getQueueId() +
        " PSId: " + message.getPsId() +
        " TimeMillis: " + message.getTimeMillis() +
        " ThreadStart: " + message.getThreadStartTimeMillis() +
        " Destructive: " + message.isDestructive() +
        " PayLoad: " + message.getPayload();
  }
}
