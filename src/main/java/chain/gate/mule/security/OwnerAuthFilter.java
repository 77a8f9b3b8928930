/*
 * Authenticates a Mule event from the owner recorded on its payload rather than from transport
 * credentials. doFilter requires a ChainOwned payload whose owner has a name. It builds Mule
 * credentials from the owner's user id and name and passes them to the security manager. On
 * success it stores the resulting security context on the event's session. A failed authentication
 * is rethrown as UnauthorisedException that names the principal and keeps the original error as
 * its cause.
 */
package chain.gate.mule.security;

import chain.base.core.data.ChainOwned;
import chain.base.core.data.ChainOwner;

import org.mule.api.MuleEvent;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.security.Authentication;
import org.mule.api.security.CryptoFailureException;
import org.mule.api.security.EncryptionStrategyNotFoundException;
import org.mule.api.security.SecurityContext;
import org.mule.api.security.SecurityProviderNotFoundException;
import org.mule.api.security.UnauthorisedException;
import org.mule.api.security.UnknownAuthenticationTypeException;
import org.mule.config.i18n.CoreMessages;
import org.mule.security.AbstractSecurityFilter;
import org.mule.security.DefaultMuleAuthentication;
import org.mule.security.MuleCredentials;

public class OwnerAuthFilter extends AbstractSecurityFilter {

  public void doFilter(MuleEvent event) throws org.mule.api.security.SecurityException, UnknownAuthenticationTypeException,
      CryptoFailureException, SecurityProviderNotFoundException, EncryptionStrategyNotFoundException,
      InitialisationException
  {
    // A payload that is not ChainOwned fails this cast with ClassCastException; only a null
    // payload reaches the check below.
    ChainOwned payload = (ChainOwned) event.getMessage().getPayload();
    if (payload == null) {
      throw new UnauthorisedException(CoreMessages.authNoCredentials());
    }
    ChainOwner owner = payload.getOwner();
    // The owner's name becomes the password, so a missing owner or name is treated as missing
    // credentials; for example, user id 42 with name alice yields username "42" and password
    // alice.
    if (owner == null || owner.getName() == null) {
      throw new UnauthorisedException(CoreMessages.authNoCredentials());
    }

    // Credentials are built from the payload owner's user id and name
    Authentication authRequest = new DefaultMuleAuthentication(new MuleCredentials(owner.getUserId()+"", owner.getName().toCharArray()), event);
    Authentication authResult;
    
    try {
      authResult = getSecurityManager().authenticate(authRequest);
    }
    catch (UnauthorisedException e) {
      logger.debug("Authentication request for user: " + owner.getUserId() + " failed: " + e.toString());
      // The principal in the message is the user id string taken from the credentials.
      throw new UnauthorisedException(CoreMessages.authFailedForUser(authRequest.getPrincipal().toString()), e);
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Authentication success: " + authResult.toString());
    }
    // This runs only after a successful authentication, because a failure has already thrown.
    SecurityContext context = getSecurityManager().createSecurityContext(authResult);
    context.setAuthentication(authResult);
    event.getSession().setSecurityContext(context);
  }

}
