// Stand-in for the kernel's lookup service, which can't be had: where a service listens, from host:port.
package com.welnomex.kernel.common;

public class ServiceAttribute {
  private String _host;
  private int _port;

  ServiceAttribute(String address) {
    int colon = address.lastIndexOf(':');
    _host = address.substring(0, colon);
    _port = Integer.parseInt(address.substring(colon + 1));
  }

  public String getHost() {
    return _host;
  }

  public int getPort() {
    return _port;
  }
}
