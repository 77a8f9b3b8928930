/*
 * Turns any incoming Spring authentication into a UsernamePasswordAuthenticationToken. The token's
 * principal is a Spring User named by the string form of the incoming principal, and the incoming
 * credentials are carried over unchanged.
 */
package chain.gate.mule.security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;

public class OwnerAuthProvider implements AuthenticationProvider {

  private static final Logger log = LoggerFactory.getLogger(OwnerAuthProvider.class);

  // Accepts any principal and wraps it in a user without authorities
  public Authentication authenticate(Authentication authentication) throws AuthenticationException {
    // Concatenation turns a null principal into the name "null"; Spring's User throws only when
    // the name is empty or the password is null, so the empty password is accepted.
    User principal = new User("" + authentication.getPrincipal(), "", AuthorityUtils.NO_AUTHORITIES);

    // With the two-argument constructor the returned token is marked unauthenticated.
    return new UsernamePasswordAuthenticationToken(principal, authentication.getCredentials());
  }

  public boolean supports(Class<?> aClass) {
    // Claims every authentication class, so a provider manager offers this provider any request
    // that reaches it.
    return true;
  }
}
