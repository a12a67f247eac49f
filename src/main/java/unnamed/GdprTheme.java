/*
 * A theme enum with DEFAULT as its only value.
 */
package unnamed;

public enum GdprTheme {
    DEFAULT
}
