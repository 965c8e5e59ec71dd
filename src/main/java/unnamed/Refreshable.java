/*
 * Declares one no-argument refresh() for implementers to provide.
 */
package unnamed;

public interface Refreshable {
    public void refresh();
}
