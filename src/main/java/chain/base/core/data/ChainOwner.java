/*
 * Immutable pair of a numeric user id and a display name for an owner.
 */
package chain.base.core.data;

public class ChainOwner {

  private final long userId;
  private final String name;

  public ChainOwner(long userId, String name) {
    this.userId = userId;
    this.name = name;
  }

  public long getUserId() {
    return userId;
  }

  public String getName() {
    return name;
  }
}
