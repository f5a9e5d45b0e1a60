// Stand-in of the host platform: the launcher that opens a form on a run file (filled by the host issue).
package kd.bos.host;

public class Launcher {
    public static void main(String[] args) {
        throw new UnsupportedOperationException("the launcher comes with the stand-in host");
    }
}
