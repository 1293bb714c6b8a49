// Stand-in for espresso's repackaged Guava Splitter (not served by any registry here): hands on to
// Guava's own Splitter.
package android.support.test.espresso.core.deps.guava.base;

public final class Splitter {
    private final com.google.common.base.Splitter splitter;

    private Splitter(com.google.common.base.Splitter splitter) {
        this.splitter = splitter;
    }

    public static Splitter fixedLength(int length) {
        return new Splitter(com.google.common.base.Splitter.fixedLength(length));
    }

    public Iterable<String> split(CharSequence sequence) {
        return splitter.split(sequence);
    }
}
