/* Stand-in for the Bukkit/Paper API: how a complex value is stored as a primitive in persistent data. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    Class<P> getPrimitiveType();

    P toPrimitive(C complex);

    C fromPrimitive(P primitive);

    PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>() {
        public Class<Byte> getPrimitiveType() { return Byte.class; }

        public Byte toPrimitive(Boolean complex) { return (byte) (complex ? 1 : 0); }

        public Boolean fromPrimitive(Byte primitive) { return primitive != 0; }
    };
}
