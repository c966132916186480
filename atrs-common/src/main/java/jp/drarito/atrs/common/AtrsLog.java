/*
 * Sends text to one of two SLF4J loggers chosen by name: "INFO" for the logInfo pair and "ROOT"
 * for the logDetail pair. The logback Level picks which logger method is called.
 */
package jp.drarito.atrs.common;

import ch.qos.logback.classic.Level;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AtrsLog {

    /**
     * Writes one sample line to each of the two loggers.
     */
    public static void main(String[] args) {
        logInfo(Level.INFO, "INFOに出力します。");
        logDetail(Level.INFO, "DETAILに出力します。");
    }

    /** INFOログのロガー名 */
    static String INFO = "INFO";

    /** 詳細ログのロガー名 */
    static String ROOT = "ROOT";

    public static void logInfo(Level level, String msg) {
        log(AtrsLog.INFO, level, msg);
    }

    public static void logInfo(Level level, Throwable e) {
        log(AtrsLog.INFO, level, e);
    }

    public static void logDetail(Level level, String msg) {
        log(AtrsLog.ROOT, level, msg);
    }

    public static void logDetail(Level level, Throwable e) {
        log(AtrsLog.ROOT, level, e);
    }

    /**
     * Renders the full stack trace, with its causes, into a string and reuses the String path.
     */
    static void log(String logName, Level level, Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        log(logName, level, sw.toString());
    }

    /**
     * The logger is looked up by name on every call. A Level other than DEBUG, INFO, WARN, ERROR
     * or TRACE, such as OFF or null, logs nothing.
     */
    static void log(String logName, Level level, String msg) {
        Logger log = LoggerFactory.getLogger(logName);

        if (Level.DEBUG.equals(level)) {
            log.debug(msg);
        } else if (Level.INFO.equals(level)) {
            log.info(msg);
        } else if (Level.WARN.equals(level)) {
            log.warn(msg);
        } else if (Level.ERROR.equals(level)) {
            log.error(msg);
        } else if (Level.TRACE.equals(level)) {
            log.trace(msg);
        }
    }

}
