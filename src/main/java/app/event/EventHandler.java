/*
 * Handler contract pairing an event-and-argument test with processing an argument, plus an Android
 * Context.
 */
package app.event;

import android.content.Context;

public interface EventHandler<R>{

    boolean accept(Object event, Object arg);

    void process(Object arg);

    Context getContext();
}
