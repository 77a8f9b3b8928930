/*
 * Authenticates every Mule event as one fixed anonymous Spring principal, so flows that bring no
 * credentials still carry a security context. doFilter hands the event to authenticate, which
 * builds an AnonymousAuthenticationToken from the configured key, principal and authorities and
 * wraps it for Mule. Depending on muleAuthOnly, it then either passes the token through the
 * security manager or uses it as is, and stores the result on the event's session. The setters
 * change the token that later events receive.
 */
package chain.gate.mule.security;

import java.util.Collection;

import org.mule.api.MuleEvent;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.security.Authentication;
import org.mule.api.security.CryptoFailureException;
import org.mule.api.security.EncryptionStrategyNotFoundException;
import org.mule.api.security.SecurityContext;
import org.mule.api.security.SecurityProviderNotFoundException;
import org.mule.api.security.UnknownAuthenticationTypeException;
import org.mule.module.spring.security.SpringAuthenticationAdapter;
import org.mule.security.AbstractSecurityFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;

@SuppressWarnings("unused")
public class NoAuthSecurityFilter extends AbstractSecurityFilter {
  private static final Logger log = LoggerFactory.getLogger(NoAuthSecurityFilter.class);

  /**
   * Spring's anonymous authentication provider accepts an anonymous token only when the token's
   * key matches its own, so this value must agree with that provider whenever the security manager
   * is used.
   */
  private String authKey = "NoAuth";
  private Object principal = "0";
  /**
   * The same authorities are granted to every event this filter handles.
   */
  private Collection<? extends GrantedAuthority> authorities =
      AuthorityUtils.createAuthorityList("ChainGuest");
  private boolean muleAuthOnly = false;

  public NoAuthSecurityFilter() {}

  public void doFilter(MuleEvent event) throws org.mule.api.security.SecurityException, UnknownAuthenticationTypeException,
      CryptoFailureException, SecurityProviderNotFoundException, EncryptionStrategyNotFoundException,
      InitialisationException
  {
    // No credentials are read from the event, so filtering is just authentication.
    authenticate(event);
  }

  protected void authenticate(MuleEvent event) throws org.mule.api.security.SecurityException, CryptoFailureException,
      SecurityProviderNotFoundException, EncryptionStrategyNotFoundException, UnknownAuthenticationTypeException
  {
    // Spring's constructor throws IllegalArgumentException when the key or principal is null or
    // empty, or when the authorities are null or empty, so a bad setter value surfaces on the
    // first event.
    AnonymousAuthenticationToken authToken = new AnonymousAuthenticationToken(authKey, principal, authorities);

    Authentication auth = new SpringAuthenticationAdapter(authToken);
    Authentication authResult;
    // When muleAuthOnly is set, the anonymous token is used without going through the security manager
    if (muleAuthOnly) {
      authResult=auth;
    } else {
      // The security manager's result, not the request token, is what goes into the context; a
      // manager with no provider for this token type fails here.
      authResult = getSecurityManager().authenticate(auth);
    }
    log.debug("Authenticate authResult {}", authResult);
    // The context is stored on the session, so later steps in the same session see this
    // authentication.
    SecurityContext context = getSecurityManager().createSecurityContext(authResult);
    context.setAuthentication(authResult);
    event.getSession().setSecurityContext(context);
  }

  public String getAuthKey() {
    return authKey;
  }

  public void setAuthKey(String authKey) {
    this.authKey = authKey;
  }

  public Object getPrincipal() {
    return principal;
  }

  public void setPrincipal(Object principal) {
    this.principal = principal;
  }

  public Collection<? extends GrantedAuthority> getAuthorities() {
    return authorities;
  }

  public void setAuthorities(Collection<? extends GrantedAuthority> authorities) {
    this.authorities = authorities;
  }

  public boolean isMuleAuthOnly() {
    return muleAuthOnly;
  }

  public void setMuleAuthOnly(boolean muleAuthOnly) {
    this.muleAuthOnly = muleAuthOnly;
  }
}
