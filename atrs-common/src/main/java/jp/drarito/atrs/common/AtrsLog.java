package jp.drarito.atrs.common;

import ch.qos.logback.classic.Level;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two logger names are used. INFO is for summary lines and ROOT for detailed output. Where each
 * one goes is decided by the logback configuration.
 */
public final class AtrsLog {

    /**
     * Writes one line to each logger, to check the logging configuration by hand.
     */
    public static void main(String[] args) {
        logInfo(Level.INFO, "INFOに出力します。");
        logDetail(Level.INFO, "DETAILに出力します。");
    }

    /** INFOログのロガー名 */
    static String INFO = "INFO";

    /** 詳細ログのロガー名 */
    static String ROOT = "ROOT";

    public static void logInfo(Level els, String msg) {
        log(AtrsLog.INFO, els, msg);
    }

    public static void logInfo(Level els, Throwable e) {
        log(AtrsLog.INFO, els, e);
    }

    public static void logDetail(Level els, String msg) {
        log(AtrsLog.ROOT, els, msg);
    }

    public static void logDetail(Level els, Throwable e) {
        log(AtrsLog.ROOT, els, e);
    }

    /**
     * The stack trace is rendered into the message text, so it appears even with layouts that do
     * not print throwables. A null throwable throws NullPointerException here.
     */
    static void log(String logName, Level els, Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        log(logName, els, sw.toString());
    }

    static void log(String logName, Level els, String msg) {
        Logger log = LoggerFactory.getLogger(logName);

        // Only DEBUG, INFO, WARN, ERROR and TRACE produce output. Any other level, including null,
        // OFF or ALL, logs nothing.
        if (Level.DEBUG.equals(els)) {
            log.debug(msg);
        } else if (Level.INFO.equals(els)) {
            log.info(msg);
        } else if (Level.WARN.equals(els)) {
            log.warn(msg);
        } else if (Level.ERROR.equals(els)) {
            log.error(msg);
        } else if (Level.TRACE.equals(els)) {
            log.trace(msg);
        }
    }

}
