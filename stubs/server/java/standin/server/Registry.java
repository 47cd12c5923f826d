// Stand-in for the app's backend: the method table of the stand-in server.
package standin.server;

import java.util.Map;
import java.util.TreeMap;

/** Method name ("addItem") -> handler. A name registered twice is a mistake and fails at start. */
public final class Registry {
    /** Answers one call; throws Answer.Failure for an error answer. */
    public interface Handler {
        Answer handle(Request request);
    }

    final State state;
    final Map<String, Handler> handlers = new TreeMap<>();
    private String family = "";

    Registry(State state) {
        this.state = state;
    }

    public State state() {
        return state;
    }

    public void on(String method, Handler handler) {
        Handler old = handlers.putIfAbsent(method, handler);
        if (old != null) {
            throw new IllegalStateException("stand-in server: method " + method + " registered twice (" + family + ")");
        }
    }

    void family(String name) {
        family = name;
    }
}
