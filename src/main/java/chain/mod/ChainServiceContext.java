/*
 * Exposes the ChainPrincipal of whoever is calling a service.
 */
package chain.mod;

import chain.security.ChainPrincipal;

public interface ChainServiceContext {

  ChainPrincipal getCaller();
}
