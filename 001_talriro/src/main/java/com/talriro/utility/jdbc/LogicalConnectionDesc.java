package com.talriro.utility.jdbc;

/**
 * Concrete subclass that adds nothing, so the abstract LogicalConnection settings can be
 * instantiated.
 */
public class LogicalConnectionDesc extends LogicalConnection {
}
