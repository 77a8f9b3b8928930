/*
 * Starts one Mule context from chain-mule-security.xml for the whole class and checks which Spring
 * Authentication its owner and noAuth flows leave on an event's session. The event helper builds a
 * request-response event for a named flow. The send helper runs that event through the flow, and
 * springAuth unwraps the Spring token from the returned session. Every test begins with Spring's
 * thread-bound security context cleared.
 */
package chain.gate.mule.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import chain.base.core.data.ChainOwned;
import chain.base.core.data.ChainOwner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.DefaultMuleEvent;
import org.mule.DefaultMuleMessage;
import org.mule.MessageExchangePattern;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.security.UnauthorisedException;
import org.mule.config.spring.SpringXmlConfigurationBuilder;
import org.mule.construct.Flow;
import org.mule.context.DefaultMuleContextFactory;
import org.mule.module.spring.security.SpringAuthenticationAdapter;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

public class MuleSecurityTest {

  /**
   * Shared by all tests and helpers; startMule creates it once and stopMule disposes of it, so no
   * test may dispose of it or restart it.
   */
  private static MuleContext mule;

  @BeforeClass
  public static void startMule() throws Exception {
    // The owner and noAuth flows come from this configuration, and start must run before they can
    // process events.
    mule = new DefaultMuleContextFactory().createMuleContext(new SpringXmlConfigurationBuilder("chain-mule-security.xml"));
    mule.start();
  }

  @AfterClass
  public static void stopMule() {
    mule.dispose();
  }

  @Before
  public void clearContext() {
    // Spring keeps the security context per thread, so clearing it keeps an earlier test's
    // authentication out of the next test.
    SecurityContextHolder.clearContext();
  }

  private static MuleEvent event(String flowName, Object payload) {
    Flow flow = (Flow) mule.getRegistry().lookupFlowConstruct(flowName);
    return new DefaultMuleEvent(new DefaultMuleMessage(payload, mule), MessageExchangePattern.REQUEST_RESPONSE, flow);
  }

  private static Authentication send(String flowName, Object payload) throws MuleException {
    MuleEvent event = event(flowName, payload);
    // Reads the authentication from the event the flow returns, not from the event that was sent.
    return springAuth(((Flow) event.getFlowConstruct()).process(event));
  }

  private static Authentication springAuth(MuleEvent event) {
    // Mule wraps the Spring token in a SpringAuthenticationAdapter, and getDelegate returns the
    // Spring token inside it.
    return ((SpringAuthenticationAdapter) event.getSession().getSecurityContext().getAuthentication()).getDelegate();
  }

  @Test
  public void ownerFlowAuthenticatesPayloadOwner() throws Exception {
    // Owner id 42 becomes the username "42" of a User with no authorities; the name alice is never
    // checked.
    Authentication auth = send("owner", (ChainOwned) () -> new ChainOwner(42, "alice"));
    assertTrue(auth instanceof UsernamePasswordAuthenticationToken);
    User user = (User) auth.getPrincipal();
    assertEquals("42", user.getUsername());
    assertTrue(user.getAuthorities().isEmpty());

    try {
      send("owner", (ChainOwned) () -> null);
      fail("payload without owner accepted");
    } catch (MuleException e) {
      Throwable cause = e;
      // Mule wraps the rejection, so this walks the cause chain; if none matches, cause reaches
      // null and the test errors with a NullPointerException.
      while (!(cause instanceof UnauthorisedException)) {
        cause = cause.getCause();
      }
      assertEquals("No credentials set.", cause.getMessage());
    }
  }

  @Test
  public void noAuthAuthenticatesGuest() throws Exception {
    // Any payload passes, and the caller gets the name "0".
    assertEquals("0", send("noAuth", "any").getName());

    NoAuthSecurityFilter filter = new NoAuthSecurityFilter();
    filter.setMuleContext(mule);
    filter.setMuleAuthOnly(true);
    filter.initialise();
    MuleEvent event = event("noAuth", "any");
    // Run directly on an event, the filter puts an anonymous token with principal "0" and the
    // single authority ChainGuest on that event's session.
    filter.doFilter(event);
    Authentication auth = springAuth(event);
    assertTrue(auth instanceof AnonymousAuthenticationToken);
    assertEquals("0", auth.getPrincipal());
    assertEquals(AuthorityUtils.createAuthorityList("ChainGuest"), auth.getAuthorities());
  }

  @Test
  public void chainMuleContextNamesCaller() throws Exception {
    // No flow has run in this test yet, so no caller is reported.
    assertNull(new ChainMuleContext().getCaller());
    send("owner", (ChainOwned) () -> new ChainOwner(7, "bob"));
    // After owner 7 is authenticated, a fresh ChainMuleContext names the caller "7", which is the
    // owner id as text.
    assertEquals("7", new ChainMuleContext().getCaller().getName());
  }
}
