package com.sc.tk.bean;

/**
 * A paper group of a bank (the sixth level of the tree), handed to its page.
 */
public class TiKuSixthLevelBean {
}
