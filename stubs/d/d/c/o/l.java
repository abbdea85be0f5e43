package d.d.c.o;

/**
 * Stand-in for an outside (Firebase remote config) settings class kept under its obfuscated name:
 * the settings object and its builder a_2, whose a() builds it. It holds no settings of its own.
 */
public class l {

    public static class a_2 {
        public l a() {
            return new l();
        }
    }
}
