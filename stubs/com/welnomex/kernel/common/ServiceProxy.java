// Stand-in for the kernel's lookup service, which can't be had: one registered service.
package com.welnomex.kernel.common;

public class ServiceProxy {
  private ServiceAttribute _attribute;

  ServiceProxy(ServiceAttribute attribute) {
    _attribute = attribute;
  }

  public ServiceAttribute getServiceAttribute() {
    return _attribute;
  }
}
