/*
 * Pairs a preference name with the string that Sp.set will store. ThirdPush_ClearFlag is the only
 * name offered, and set returns the key itself so calls can be chained.
 */
package cn.jpush.android.cache;

/**
 * A named preference and the value to store under it.
 */
public class Key {

    final String name;
    String value;

    private Key(String name) {
        this.name = name;
    }

    public static Key ThirdPush_ClearFlag() {
        return new Key("ThirdPush_ClearFlag");
    }

    public Key set(String value) {
        this.value = value;
        return this;
    }
}
