/*
 * Forwards a web view console message to Logger at a severity matching its level, formatting each
 * entry as message;(source/line);id. TIP and LOG both go to verbose, and any level not listed in
 * the switch is dropped without logging.
 */
package IxdaLor;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

public class ConsoleMessageLogger {

    private static final String tag = "wi";

    public static void logConsoleMessage(int id, ConsoleMessage cm) {
        switch (cm.messageLevel()) {
            case TIP:
            case LOG:
                Logger.verbose(tag, cm.message()
                        + ";(" + cm.sourceId() + "/" + cm.lineNumber() + ");" + id);
                break;
            case WARNING:
                Logger.warn(tag, cm.message()
                        + ";(" + cm.sourceId() + "/" + cm.lineNumber() + ");" + id);
                break;
            case ERROR:
                Logger.error(tag, cm.message()
                        + ";(" + cm.sourceId() + "/" + cm.lineNumber() + ");" + id);
                break;
            case DEBUG:
                Logger.debug(tag, cm.message()
                        + ";(" + cm.sourceId() + "/" + cm.lineNumber() + ");" + id);
                break;
        }
    }

}
