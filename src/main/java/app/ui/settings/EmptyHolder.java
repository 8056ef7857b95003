/*
 * Type with no members, state or behaviour.
 */
package app.ui.settings;

public final class EmptyHolder {
}
