package com.alrovia.view;

/**
 * A pager adapter whose pages have icons: the strip shows the icon at this URL on page's tab.
 */
public interface IconUrlProvider {
	String getPageIconUrl(int position);
}
