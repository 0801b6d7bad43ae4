/*
 * Drives a PsGpsGateway as a ProbeSink would. For each token on the command line it sends an
 * invoke, put, get and receive sequence on queue1. It then ends the thread, pushes one empty
 * RequestRecord and prints each token beside its permanent token.
 */
import com.welnomex.model.RequestRecord;
import com.welnomex.sam.gps.PsGpsGateway;

import java.util.Arrays;

/**
 * A ProbeSink's part: pushes the events of a request for each token, then
 * prints each token beside its permanent token.
 * Run: java -cp target/classes -Dlookup.SAMGPS=HOST:PORT examples/ProbeSinkExample.java COMPONENT_ID TOKEN...
 */
public class ProbeSinkExample {

  public static void main(String[] args) throws Exception {
    String componentId = args[0];
    // Every argument after the component id is a token; with none, no events are sent and nothing
    // is printed.
    String[] tokens = Arrays.copyOfRange(args, 1, args.length);
    PsGpsGateway gateway = new PsGpsGateway(componentId);
    String threadId = Thread.currentThread().getName();
    // One start time for the whole run, passed with every event so they all belong to the same
    // thread.
    long threadStart = System.currentTimeMillis();
    for (String token : tokens) {
      gateway.gpsInvokeStart(componentId, threadId, token, System.currentTimeMillis(), threadStart);
      gateway.gpsPutStart(componentId, threadId, "queue1", token, System.currentTimeMillis(), threadStart);
      gateway.gpsPutEnd(componentId, threadId, "queue1", token, System.currentTimeMillis(), threadStart);
      gateway.gpsGetStart(componentId, threadId, "queue1", token, System.currentTimeMillis(), true, threadStart);
      gateway.gpsGetEnd(componentId, threadId, "queue1", token, System.currentTimeMillis(), true, threadStart);
      gateway.gpsReceiveStart(componentId, threadId, token, System.currentTimeMillis(), threadStart);
      gateway.gpsReceiveEnd(componentId, threadId, token, System.currentTimeMillis(), threadStart);
      gateway.gpsInvokeEnd(componentId, threadId, token, System.currentTimeMillis(), threadStart);
    }
    gateway.processThreadEnd(componentId, threadId, threadStart, true);
    gateway.pushRequestRecord(new RequestRecord());
    // The answer is read by index, in the order of the tokens.
    String[] permanent = gateway.getPermanentTokens(tokens);
    for (int i = 0; i < tokens.length; i++) {
      System.out.println(tokens[i] + " -> " + permanent[i]);
    }
  }
}
