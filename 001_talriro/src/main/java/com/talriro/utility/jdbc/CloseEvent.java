/*
 * Carries the connection being closed and the millisecond time the event object was built.
 */
package com.talriro.utility.jdbc;

import java.sql.Connection;

class CloseEvent {

    private java.sql.Connection source;
    final long closeTime = System.currentTimeMillis();
    CloseEvent(Connection c) {
        source = c;
    }
    
    Connection getSource() {
       return source;
    }
}
