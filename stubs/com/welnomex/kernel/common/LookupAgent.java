// Stand-in for the kernel's lookup service, which can't be had: the services it knows
// come from the system property lookup.<serviceName>, a comma-separated list of host:port.
package com.welnomex.kernel.common;

public class LookupAgent {

  public ServiceProxyList getAllProxies(String serviceName) {
    String list = System.getProperty("lookup." + serviceName, "");
    return new ServiceProxyList(list.isEmpty() ? new String[0] : list.split(","));
  }
}
