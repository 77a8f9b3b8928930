/*
 * Chain's own principal type; it adds no methods to java.security.Principal.
 */
package chain.security;

import java.security.Principal;

public interface ChainPrincipal extends Principal {
}
