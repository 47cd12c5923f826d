// Stand-in for the app's backend: a family of API methods of the stand-in server.
package standin.server;

/**
 * One class per method family (StartupApi, UserApi, …) implements this with a public no-argument
 * constructor; StandInServer finds every such class of this package by itself and calls register.
 */
public interface Api {
    void register(Registry registry);
}
