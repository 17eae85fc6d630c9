// Stand-in for the mdad task SDK's ServerConfig: the host its test mode talks to, this machine.
package IxdaLor;

public class ServerConfig {

    public static String host = "localhost";
}
