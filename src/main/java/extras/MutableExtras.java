package extras;

import J.a_2;

/**
 * Starts with every entry of initialExtras. put2 then adds or replaces single entries.
 */
public final class MutableExtras extends a_2 {
    public MutableExtras(a_2 initialExtras) {
        super();
        a().putAll(initialExtras.a());
    }

    public final void put2(a_2.b_2 key, Object value) {
        a().put(key, value);
    }
}
