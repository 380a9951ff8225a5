/*
 * Supplies the current time as a new Date on every call to now.
 */
package core;

import java.util.Date;

/**
 * The app's source of the current time.
 */
public class Clock {
    public Date now() {
        return new Date();
    }
}
