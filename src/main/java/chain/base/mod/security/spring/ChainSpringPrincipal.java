/*
 * Adapts a Spring Security Authentication to ChainPrincipal, answering getName by asking the
 * wrapped authentication on each call, so no name is stored here.
 */
package chain.base.mod.security.spring;

import chain.security.ChainPrincipal;

import org.springframework.security.core.Authentication;

public class ChainSpringPrincipal implements ChainPrincipal {

  private final Authentication authentication;

  public ChainSpringPrincipal(Authentication authentication) {
    this.authentication = authentication;
  }

  @Override
  public String getName() {
    return authentication.getName();
  }
}
