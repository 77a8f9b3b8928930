/*
 * Exposes the current thread's Spring Security authentication to service code as a ChainPrincipal,
 * so the caller depends on whatever authentication that thread holds when getCaller runs.
 */
package chain.gate.mule.security;

import chain.base.mod.security.spring.ChainSpringPrincipal;
import chain.mod.ChainServiceContext;
import chain.security.ChainPrincipal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class ChainMuleContext implements ChainServiceContext {

  private static final Logger log = LoggerFactory.getLogger(ChainMuleContext.class);


  @Override
  public ChainPrincipal getCaller() {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    // When the thread holds no authentication there is no caller, and null is returned rather than
    // a principal wrapping null.
    if (authentication == null) return null;

    return new ChainSpringPrincipal(authentication);
  }

  public void rollback() {
  }

  @Override
  public String toString() {
    return "ChainMuleContext{" +
        ")";
  }
}
