// Stand-in of the host platform's API: not part of the product.
package kd.bos.logging;

/**
 * Writes each line to stderr. "{}" marks in a message take the args in order.
 */
class StderrLog implements Log {
    private final String name;

    StderrLog(String name) {
        this.name = name;
    }

    @Override
    public void info(String message) {
        write("INFO", message, null);
    }

    @Override
    public void info(String format, Object... args) {
        write("INFO", fill(format, args), null);
    }

    @Override
    public void error(String message, Throwable e) {
        write("ERROR", message, e);
    }

    private void write(String level, String message, Throwable e) {
        System.err.println(level + " " + name + " - " + message);
        if (e != null) {
            e.printStackTrace(System.err);
        }
    }

    private static String fill(String format, Object... args) {
        if (format == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        while (arg < args.length && (at = format.indexOf("{}", from)) >= 0) {
            text.append(format, from, at).append(args[arg++]);
            from = at + 2;
        }
        return text.append(format.substring(from)).toString();
    }
}
