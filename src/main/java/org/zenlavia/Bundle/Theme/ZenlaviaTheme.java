package org.zenlavia.Bundle.Theme;

/**
 * The service a theme plug-in registers in the framework; {@link ThemeAgent} keeps the one in
 * use.
 */
public interface ZenlaviaTheme {
}
