// Stand-in for the kernel's lookup service, which can't be had: the proxies of one service.
package com.welnomex.kernel.common;

public class ServiceProxyList {
  private String[] _addresses;
  private int _next;

  ServiceProxyList(String[] addresses) {
    _addresses = addresses;
  }

  public ServiceProxy next() {
    return _next < _addresses.length ? new ServiceProxy(new ServiceAttribute(_addresses[_next++].trim())) : null;
  }
}
