// Stand-in for the kernel's lookup service, which can't be had.
package com.welnomex.kernel.common;

public class LookupAgentFactory {
  private static LookupAgentFactory _instance = new LookupAgentFactory();

  public static LookupAgentFactory getInstance() {
    return _instance;
  }

  public LookupAgent getLookupAgent() {
    return new LookupAgent();
  }
}
