/*
 * Logs a throwable by locating its top stack frame and choosing a message, either the explicit one
 * or the throwable's own, then passing both to write.
 */
package com.obrazo.sdk.utils;

public final class TimberUtils {

    private TimberUtils() {}

    private static void write(Throwable throwable, String message, String location) {
        // no-op
    }

    private static String locationOf(Throwable throwable) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // An empty stack trace gets a placeholder instead of indexing element zero.
        if (stackTrace.length == 0) return "unknown location";
        StackTraceElement frame = stackTrace[0]; // top frame — where the exception originated
        // Formats as class.method:line, such as pkg.Foo.bar:42; the line number is negative when
        // it is unknown.
        return frame.getClassName()
                + "." + frame.getMethodName()
                + ":" + frame.getLineNumber();
    }

    private static String messageOrDefault(Throwable throwable, String message) {
        // The throwable's own message, used as the fallback, may itself be null.
        if (message == null || message.isEmpty()) {
            return throwable.getMessage();
        }
        return message;
    }

    public static void logException(Throwable throwable) {
        String location = locationOf(throwable);
        write(throwable, messageOrDefault(throwable, null), location);
    }

    public static void logExceptionWithMessage(Throwable throwable, String message) {
        String location = locationOf(throwable);
        write(throwable, messageOrDefault(throwable, message), location);
    }
}
