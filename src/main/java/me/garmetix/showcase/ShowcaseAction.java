/*
 * Pending one-shot modes, armed by a command and used up by the next block right-click.
 */
package me.garmetix.showcase;

public enum ShowcaseAction {
    CREATE,
    REMOVE,
    ADMIN_REMOVE,
    TOGGLE_TRUSTED
}
