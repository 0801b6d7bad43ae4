package com.welnomex.sam.gps;

import com.welnomex.common.log.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Where the ProbeSinks and the dashboards meet: holds the records pushed by
 * the ProbeSinks until a dashboard takes them, and the permanent tokens.
 */
public class GpsService {
  private static GpsService _instance = new GpsService();
  private static Log _log = new Log(GpsService.class);
  private BlockingQueue<Message> _records = new LinkedBlockingQueue<Message>();
  private Map<String, String> _permanentTokens = new ConcurrentHashMap<String, String>();

  /**
   * Returns the one instance of the service.
   * @return GpsService
   */
  public static GpsService getInstance() {
    return _instance;
  }

  /**
   * Puts a record at the end of the queue.
   * @param m Message
   */
  public void enqueueRecord(Message m) {
    _records.add(m);
  }

  /**
   * Takes the next record, waiting until there is one.
   * @return Message
   * @throws InterruptedException
   */
  public Message dequeueRecord() throws InterruptedException {
    return _records.take();
  }

  /**
   * Returns the permanent token of each token, in the same order. A token
   * seen for the first time gets a new one.
   * @param tokens String[]
   * @return String[]
   */
  public String[] getPermanentTokens(String[] tokens) {
    String[] permanent = new String[tokens.length];
    for (int i = 0; i < tokens.length; i++) {
      permanent[i] = _permanentTokens.computeIfAbsent(tokens[i], t -> UUID.randomUUID().toString());
    }
    _log.info("INFO", "GpsService: answered " + tokens.length + " permanent tokens.");
    return permanent;
  }
}
