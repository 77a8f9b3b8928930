/*
 * Marks an object that can report the ChainOwner it belongs to.
 */
package chain.base.core.data;

public interface ChainOwned {

  ChainOwner getOwner();
}
