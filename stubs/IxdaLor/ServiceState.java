// Stand-in for the mdad task SDK's ServiceState: whether a task's watch service should run.
package IxdaLor;

public class ServiceState {

    public static volatile boolean running = false;
}
